package io.codec;

import J4.y_2;

import L7.l_2;

/** Holds a constant byte string decoded from hex. */
public abstract class CodecConstants {

    /**
     * Built once at class load from a hex literal and shared by all users.
     */
    public static final l_2 DEFAULT_VALUE;

    static {
        // Reads the shared empty value first so its class is initialised.
        l_2 empty = l_2.d;
        DEFAULT_VALUE = y_2.k("000000ffff");
    }
}
