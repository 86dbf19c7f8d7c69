/*
 * Singleton whose value() returns DispatchCodes.secondaryValue() unchanged.
 */
package core.values;

import app.transport.dispatch.DispatchCodes;

public final class AltValueProvider {

    public static final AltValueProvider INSTANCE = new AltValueProvider();

    public final int value() {
        return DispatchCodes.secondaryValue();
    }
}
