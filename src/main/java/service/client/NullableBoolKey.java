/*
 * Singleton key type. equals returns true for the same reference and false for a
 * non-NullableBoolKey; otherwise it returns the combined result of five s_2.j(null, null) calls.
 */
package service.client;

import java.util.Arrays;

import n4.s_2;

public final class NullableBoolKey {

    public static final NullableBoolKey INSTANCE = new NullableBoolKey();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NullableBoolKey)) {
            return false;
        }
        ((NullableBoolKey) obj).getClass();
        return s_2.j(null, null) && s_2.j(null, null) && s_2.j(null, null) && s_2.j(null, null) && s_2.j(null, null);
    }

    @Override
    public final int hashCode() {
        // The array is fixed, so every instance returns the same hash.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }
}
