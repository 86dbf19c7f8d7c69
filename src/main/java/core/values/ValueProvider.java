/*
 * Singleton whose value() returns DispatchCodes.primaryValue() unchanged.
 */
package core.values;

import app.transport.dispatch.DispatchCodes;

public final class ValueProvider {

    public static final ValueProvider INSTANCE = new ValueProvider();

    public final int value() {
        return DispatchCodes.primaryValue();
    }
}
