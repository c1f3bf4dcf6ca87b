// Stand-in for the host app's base fragment, the one the screens it opens by class extend: a
// handler on the main looper (messages sent to it are logged; the host's screens act on their
// own ones), and the cover fragment manager that lays further screens over this one.
package com.torbedor.iReader.ui.fragment.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.torbedor.iReader.tools.LOG;

public class BaseFragment extends Fragment {

    private Handler mHandler;

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    LOG.I("BaseFragment", getClass().getSimpleName() + " message " + msg.what);
                    return true;
                }
            });
        }
        return mHandler;
    }

    /** Lays further screens over this one, in the container this fragment was added to. */
    public CoverFragmentManager getCoverFragmentManager() {
        return new CoverFragmentManager(getFragmentManager(), getId());
    }
}
