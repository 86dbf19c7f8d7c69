/*
 * Pairs a raw (nowrap) zlib engine with an in-memory L7.i_2 buffer. Mode 1 wraps t_2 of the buffer
 * and an Inflater in a p_2. Any other mode wraps L7.b_2.b of the buffer and a default-level
 * Deflater in a D7.e_2. close() picks the p_2 cast when mode is nonzero and the D7.e_2 cast when
 * mode is 0.
 */
package io.codec;

import L7.p_2;
import L7.t_2;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class StreamCodec implements Closeable {
    public final int mode;
    public final boolean nowrap;
    public final L7.i_2 buffer = new L7.i_2();
    /**
     * Holds the Inflater in mode 1 and the Deflater otherwise, typed Object so either fits.
     */
    public final Object zstream;
    public final Closeable stream;

    public StreamCodec(int mode, boolean nowrap) {
        this.mode = mode;
        if (mode == 1) {
            this.nowrap = nowrap;
            Inflater inflater = new Inflater(true);
            this.zstream = inflater;
            this.stream = new p_2(new t_2(buffer), inflater);
            return;
        }
        this.nowrap = nowrap;
        Deflater deflater = new Deflater(-1, true);
        this.zstream = deflater;
        this.stream = new D7.e_2(L7.b_2.b(buffer), deflater);
    }

    @Override
    public final void close() throws IOException {
        if (mode != 0) {
            ((p_2) stream).close();
        } else {
            ((D7.e_2) stream).close();
        }
    }
}
