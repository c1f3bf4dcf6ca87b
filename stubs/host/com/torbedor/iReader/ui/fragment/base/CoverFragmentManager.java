// Stand-in for the host app's cover fragment manager: it lays a fragment over the current screen
// (added to the same container, on the back stack, so Back returns to the screen below).
package com.torbedor.iReader.ui.fragment.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class CoverFragmentManager {

    private final FragmentManager mManager;
    private final int mContainerId;

    CoverFragmentManager(FragmentManager manager, int containerId) {
        mManager = manager;
        mContainerId = containerId;
    }

    public void startFragment(Fragment fragment) {
        startDyncFragmentForResult(true, fragment, -1);
    }

    /**
     * Lays fragment over the current screen. The stand-in plays no animation and hands no result
     * back, so animate and requestCode are not used.
     */
    public void startDyncFragmentForResult(boolean animate, Fragment fragment, int requestCode) {
        if (mManager == null || fragment == null) {
            return;
        }
        mManager.beginTransaction().add(mContainerId, fragment).addToBackStack(null).commitAllowingStateLoss();
    }
}
