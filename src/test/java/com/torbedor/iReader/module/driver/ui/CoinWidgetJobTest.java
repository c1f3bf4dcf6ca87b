/*
 * Runs one scenario in three host version bands and checks the count-down view class that each
 * band gets. Timing must start after an entrance-info request, and a tap must send the half-task
 * page command and stop timing. Timing must then restart, by closing the dialog or by action 6. A
 * welfare broadcast must show a popup whose arrow lines up with the coin. The version and user
 * properties read at construction are put back afterwards. recording and waitFor query the binder
 * through host commands.
 */
package com.torbedor.iReader.module.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.bookbrowser.ui.widget.AbsReadCoinCountDownView;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView742;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.utils.WelfareMsgManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The coin widget as the host embeds it, in each ReadAwardManager band. */
@RunWith(RobolectricTestRunner.class)
public class CoinWidgetJobTest {

    /**
     * Read before the test sets them; null means the key was unset, and restore then clears it.
     */
    private final String version = System.getProperty(HostConfig.KEY_VERSION);
    private final String user = System.getProperty(HostConfig.KEY_USER);

    @After
    public void restore() throws Exception {
        // ReaderHost's own version goes back to the default first, then the raw properties get the
        // values seen at construction.
        ReaderHost.setVersion(HostConfig.DEFAULT_VERSION);
        restore(HostConfig.KEY_VERSION, version);
        restore(HostConfig.KEY_USER, user);
    }

    /**
     * A null value clears the key instead of setting it, since System.setProperty rejects null.
     */
    static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /**
     * Asks the read-award manager whether it is timing; the answer comes back in param_boolean.
     */
    static boolean recording(ReaderHost host) {
        return host.command("command_readawardmanager_isstartrecord").getBoolean("param_boolean");
    }

    /** The x of a view's centre on the screen. */
    static float centerX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Adds half the width to the on-screen left edge. The test compares two such centres
        // within 1 pixel.
        return location[0] + view.getWidth() / 2f;
    }

    static void waitFor(ReaderHost host, boolean recording) {
        // Pumps 50 ms at a time for at most 100 rounds, about 5 s, until the state matches. The
        // assert then fails with the mismatched value.
        for (int i = 0; i < 100 && recording(host) != recording; i++) {
            host.pump(50);
        }
        assertEquals(recording, recording(host));
    }

    @Test
    public void widgetTimesReadingOpensTaskPageAndShowsWelfarePopup() throws Exception {
        // Versions and expected classes pair by index: both bands from 7410000 up get
        // ReadCoinCountDownView742, and 7400000 gets ReadCoinCountDownView.
        int[] versions = {7420400, 7410400, 7400000};
        Class<?>[] views = {ReadCoinCountDownView742.class, ReadCoinCountDownView742.class, ReadCoinCountDownView.class};
        for (int i = 0; i < versions.length; i++) {
            // A distinct user per band keeps state stored per user in one round out of the next.
            System.setProperty(HostConfig.KEY_USER, "coin" + versions[i]);
            ReaderHost.setVersion(versions[i]);
            ReaderHost host = new ReaderHost();
            AbsReadCoinCountDownView view = (AbsReadCoinCountDownView) host.show(host.binder.getCoinCountDownView(
                    host.activity, host.handler, ReaderHost.bundle("param_book_id", "11001", "param_book_name", "星河远征"),
                    host.backCallable));
            assertEquals(views[i], view.getClass());
            // the stand-in's window stays GONE: the host shows the reading page
            host.activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

            // Requesting entrance info with report data is what makes the manager start timing.
            host.command("command_readawardmanager_request_entranceinfo", "param_is_requestreportdata", true);
            waitFor(host, true);
            // The maximum progress is 600 in every band.
            assertEquals(600, view.getMaxProgress());
            host.pump(400);
            // After 400 ms of pumping, progress has moved above zero, so the timer feeds the view.
            assertTrue(view.getProgress() > 0);

            // a tap tells the host, reports and stops; closing the page (hosts from 7410000 on
            // have it), or else the next page turn, starts timing again
            view.performClick();
            host.pump(100);
            // The last reply recorded by the host names the command that the tap sent.
            assertEquals("command_onopenhalftaskh5", host.replies.get(host.replies.size() - 1).getString("transact_command"));
            waitFor(host, false);
            // Only bands from 7410000 on open a dialog on tap. The lower band restarts timing
            // through action 6 instead.
            assertEquals(versions[i] >= 7410000, ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            if (versions[i] >= 7410000) {
                ShadowDialog.getLatestDialog().dismiss();
            } else {
                host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6);
            }
            waitFor(host, true);

            WelfareMsgManager.setWelfareMsg(12);
            LocalBroadcastManager.getInstance(host.activity).sendBroadcast(new Intent("receive_welfare_new_msg"));
            host.pump(100);
            // The popup and its views are private fields read by reflection, so renaming them
            // breaks this check.
            PopupWindow popup = ReflectionHelpers.getField(view, "mSignTipPopWindow");
            assertTrue(popup.isShowing());
            assertEquals("12金币待领取", ((TextView) ReflectionHelpers.getField(view, "mTvSignTip")).getText().toString());
            // its arrow points at the coin
            assertEquals(centerX(ReflectionHelpers.getField(view, "mIvCoin")), centerX(ReflectionHelpers.getField(view, "mSignTipPopArrow")), 1);

            // Actions 3 and 7 and the clear command end the round before the next band builds its
            // host.
            host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 3);
            host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 7);
            host.pump(200);
            host.command("command_readawardmanager_clear");
        }
    }
}
