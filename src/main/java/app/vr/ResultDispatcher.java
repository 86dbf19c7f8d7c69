/*
 * Bridges a list result to a VrLoadTask: dispatch ignores the list and invokes the task with 0
 * when mode is 0, else with 1.
 */
package app.vr;

import java.util.List;

public final class ResultDispatcher {
    public final int mode;
    public final VrLoadTask callback;

    public ResultDispatcher(VrLoadTask callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    public final void dispatch(List list) {
        Integer num;
        if (mode != 0) {
            num = 1;
        } else {
            num = 0;
        }
        callback.invoke(num);
    }
}
