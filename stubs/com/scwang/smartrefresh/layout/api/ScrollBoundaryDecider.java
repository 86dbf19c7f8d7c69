// Stand-in for SmartRefreshLayout v1 (not served; v2 needs the old support library): only what this app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Says whether the content is at the edge where a pull may start. */
public interface ScrollBoundaryDecider {
    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
