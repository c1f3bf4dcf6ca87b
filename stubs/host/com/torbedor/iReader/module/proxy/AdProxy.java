// Stand-in for the host app's ad module proxy. It has no ads of its own: an ad position offers an
// ad only after AdProxy.setAdAvailable(position, true) (tests do this). A reward-video request
// for such a position "plays" at once and reports completion to the callback.
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.module.idriver.Callback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdProxy {

    /** Request key: the ad action; 100 asks for a reward video. */
    static final String KEY_ACTION = "reward_video_action";
    /** Request key: the ad position, e.g. "CHAPTERREWARD_VIDEO". */
    static final String KEY_POSITION = "reward_video_position";
    /** Reply key (stand-in's own): true when the reward video was shown to its end. */
    public static final String KEY_RESULT = "reward_video_result";
    static final int ACTION_REWARD_VIDEO = 100;

    private static final Set<String> sAvailable = Collections.synchronizedSet(new HashSet<String>());

    private volatile Bundle mLastRequest;

    AdProxy() {
    }

    /** Makes an ad available (or not) at position, for every AdProxy. */
    public static void setAdAvailable(String position, boolean available) {
        if (available) {
            sAvailable.add(position);
        } else {
            sAvailable.remove(position);
        }
    }

    public boolean isAdAvailable(String position) {
        return position != null && sAvailable.contains(position);
    }

    /**
     * Handles an ad request. A reward-video request (action 100) for a position with an ad
     * replies, on the main thread, with the request's keys plus KEY_RESULT true; without an ad
     * the reply has KEY_RESULT false. Returns that reply (null for other actions).
     */
    public Bundle transact(Bundle bundle, final Callback callback) {
        mLastRequest = bundle == null ? null : new Bundle(bundle);
        if (bundle == null || bundle.getInt(KEY_ACTION, -1) != ACTION_REWARD_VIDEO) {
            return null;
        }
        final Bundle reply = new Bundle(bundle);
        reply.putBoolean(KEY_RESULT, isAdAvailable(bundle.getString(KEY_POSITION)));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onReply(reply);
                }
            });
        }
        return reply;
    }

    /** The last Bundle passed to transact (a copy), or null. */
    public Bundle getLastRequest() {
        return mLastRequest;
    }
}
