// Stand-in for the GrowingIO analytics SDK (not served): hooks that do nothing here.
package com.growingio.android.sdk.autotrack.inject;

import androidx.fragment.app.Fragment;

/** Hooks the SDK puts into fragment lifecycle methods to track page views. */
public final class FragmentInjector {
    private FragmentInjector() {
    }

    public static void androidxFragmentOnDestroyView(Fragment fragment) {
    }

    public static void androidxFragmentOnHiddenChanged(Fragment fragment, boolean hidden) {
    }

    public static void androidxFragmentOnResume(Fragment fragment) {
    }

    public static void androidxFragmentSetUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }
}
