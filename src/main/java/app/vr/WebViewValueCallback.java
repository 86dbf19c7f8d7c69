package app.vr;

import android.webkit.ValueCallback;

public final class WebViewValueCallback implements ValueCallback {
    public final int kind;

    public WebViewValueCallback(int kind) {
        this.kind = kind;
    }

    /**
     * The value is cast to Boolean, so any non-Boolean value throws ClassCastException; it is not
     * used otherwise, whatever the kind.
     */
    @Override
    public final void onReceiveValue(Object value) {
        Boolean isSuccess = (Boolean) value;
    }
}
