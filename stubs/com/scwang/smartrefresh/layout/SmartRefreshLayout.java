// Stand-in for SmartRefreshLayout v1 (not served; v2 needs the old support library): only what this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds the content; pulling it down far enough and letting go starts a refresh, which runs the
 * refresh listener and lasts until finishRefresh(). A pull starts only while refresh is enabled,
 * no refresh runs and the boundary decider allows it (without one, while the content can't scroll
 * up).
 */
public class SmartRefreshLayout extends FrameLayout {
    private static final int TRIGGER_DP = 80;
    private final int touchSlop;
    private final float triggerDistance;
    private boolean enableRefresh = true;
    private boolean refreshing;
    private boolean pulling;
    private float downY;
    private OnRefreshListener refreshListener;
    private ScrollBoundaryDecider scrollBoundaryDecider;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as srlEnableRefresh are not read here, unlike the library.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        scrollBoundaryDecider = decider;
        return this;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    /**
     * Ends the refresh at once with no header animation, unlike the library, which animates the
     * header back.
     */
    public SmartRefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canPull() {
        if (!enableRefresh || refreshing) {
            return false;
        }
        View content = getChildCount() > 0 ? getChildAt(0) : this;
        return scrollBoundaryDecider != null
                ? scrollBoundaryDecider.canRefresh(content)
                : !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && event.getY() - downY > touchSlop && canPull()) {
            pulling = true;
        }
        return pulling;
    }

    /**
     * Neither content nor header moves with the finger during a pull, unlike the library, which
     * drags both.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && event.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling && event.getY() - downY >= triggerDistance) {
                    refreshing = true;
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                }
                pulling = false;
                return true;
            default:
                pulling = false;
                return true;
        }
    }
}
