/*
 * Abstract d_2 subclass whose single added method builds a k4.a from a context, looper, settings,
 * options and two listeners.
 */
package service.client;

import F7.d_2;

import android.content.Context;
import android.os.Looper;

import e3.k;

import k4.e_2;

public abstract class ClientFactory extends d_2 {
    public abstract k4.a buildClient(Context context, Looper looper, k clientSettings, Object options, k4.d_2 connectionCallbacks, e_2 connectionFailedListener);
}
