// Stand-in for the host app's base presenter of a fragment: it holds its fragment (the view) and
// receives the fragment's lifecycle calls; subclasses override them and call super. After
// onDestroy the fragment is let go and isViewAttached answers false.
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class FragmentPresenter<V extends Fragment> {

    private V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    /** The fragment, or null once the presenter is destroyed. */
    public V getView() {
        return mView;
    }

    /** True while the presenter holds its fragment (from construction until onDestroy). */
    public boolean isViewAttached() {
        return mView != null;
    }

    /** Called from the fragment's onCreate. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Called from the fragment's onViewCreated. */
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Called from the fragment's onDestroy; the presenter lets go of the fragment. */
    public void onDestroy() {
        mView = null;
    }
}
