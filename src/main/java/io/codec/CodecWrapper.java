/*
 * Immutable single-field holder around an l_2 payload.
 */
package io.codec;

import L7.l_2;

public final class CodecWrapper {
    public final l_2 payload;

    public CodecWrapper(l_2 payload) {
        this.payload = payload;
    }
}
