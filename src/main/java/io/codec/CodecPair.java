/*
 * Immutable holder that pairs an int level with an l_2 payload.
 */
package io.codec;

import L7.l_2;

public final class CodecPair {
    public final int level;
    public final l_2 payload;

    public CodecPair(int level, l_2 payload) {
        this.level = level;
        this.payload = payload;
    }
}
