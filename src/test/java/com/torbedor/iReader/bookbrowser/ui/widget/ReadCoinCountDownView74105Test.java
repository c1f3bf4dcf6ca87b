/*
 * Robolectric checks of the coin count-down widget that the binder builds at host version 7420000.
 * A page turn inside a reading-minutes band pops a coin dialog once per band and day. A tap logs
 * the user in and shows the dialog, whose button starts the gold-coin web page. Each test starts
 * from a fresh read-time manager and a new ReaderHost. User, minutes and login travel through
 * system properties, and tearDown restores them from the copy taken at construction. showWidget
 * must run before pageTurn, because pageTurn drives the view that showWidget stores.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.bookbrowser.read.coin.ReadTimeManagerTest;
import com.torbedor.iReader.example.ReaderHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ReadCoinCountDownView74105Test {

    /**
     * Cloned when JUnit builds the instance, before setUp or a test changes any key, so tearDown
     * can put every property back.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private ReaderHost host;
    private ReadCoinCountDownView74105 view;

    @Before
    public void setUp() throws Exception {
        ReadTimeManagerTest.freshManager();
        // The cast in showWidget relies on this version making getCoinCountDownView return a
        // ReadCoinCountDownView74105.
        ReaderHost.setVersion(7420000);
        host = new ReaderHost();
    }

    @After
    public void tearDown() throws Exception {
        ReadTimeManagerTest.restore(saved);
    }

    private void showWidget(String user, int reportedMinutes) {
        System.setProperty(HostConfig.KEY_USER, user);
        // The minutes are reported before the widget exists. Calling showWidget again replaces
        // view with a new widget, as the first test does at 95 minutes.
        ReadTimeManagerTest.report(reportedMinutes);
        view = (ReadCoinCountDownView74105) host.show(host.binder.getCoinCountDownView(host.activity, host.handler,
                ReaderHost.bundle("param_book_id", "11001", "param_book_name", "星河远征"), host.backCallable));
    }

    /** A page turn at the given reading minutes; returns the dialog then showing, or null. */
    private Dialog pageTurn(int minutes) {
        // A dialog counts only if the latest dialog object changed across the turn and is showing.
        // A dialog left open from earlier yields null.
        System.setProperty(HostConfig.KEY_READ_MINUTES, String.valueOf(minutes));
        Dialog before = ShadowDialog.getLatestDialog();
        view.transact(ReaderHost.bundle("transact_command", "command_page_change_without_ad_dialog"), host.backCallable);
        // 500 ms of host pumping lets posted dialog work run before the second look.
        host.pump(500);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after != null && after.isShowing() ? after : null;
    }

    /**
     * Depth-first search that returns the first TextView whose text starts with the prefix, so an
     * earlier child wins a shared prefix. It returns null when nothing matches, and the callers
     * then fail with a NullPointerException.
     */
    private static TextView text(View root, String start) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), start);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void close(Dialog dialog, boolean notToday) {
        if (notToday) {
            // Clicking this label before dismissing lets the first test check that no later band
            // shows a dialog that day.
            text(dialog.getWindow().getDecorView(), "今日不再提醒").performClick();
        }
        dialog.dismiss();
        // A short pump lets the dismissal callbacks run before the next page turn.
        host.pump(50);
    }

    @Test
    public void readingMinutesShowTheCoinDialogOncePerBandAndDay() {
        showWidget("coin-30", 30);
        Dialog first = pageTurn(30);
        View root = first.getWindow().getDecorView();
        // At 30 reported minutes the dialog shows 80 coins earned and 30 more minutes to reach
        // 100.
        assertEquals("今日已获得80金币", text(root, "今日已获得").getText().toString());
        assertEquals("再读30分钟可得100金币", text(root, "再读").getText().toString());
        close(first, false);
        // A second turn in the same band and day shows nothing.
        assertEquals(null, pageTurn(30));

        // Zeroing COIN_END_TIME in shared preferences and calling onResume makes the widget behave
        // as on a new day, so the same band shows a fresh dialog.
        SPHelperTemp.getInstance().setLong("COIN_END_TIME", 0);
        view.onResume();
        Dialog nextDay = pageTurn(30);
        assertNotSame(first, nextDay);
        close(nextDay, true);
        // After the not-today choice, neither the 95-minute band nor a newly built widget for the
        // same user shows a dialog, so the choice outlives the view.
        assertEquals(null, pageTurn(95));
        showWidget("coin-30", 95);
        assertEquals(null, pageTurn(95));
    }

    @Test
    public void aTapLogsInShowsTheDialogAndItsButtonOpensTheCoinPage() {
        // Login starts false so the tap must take the login path; login() is true afterwards.
        System.setProperty(HostConfig.KEY_LOGIN, "false");
        showWidget("coin-tap", 12);
        view.performClick();
        host.pump(500);
        assertTrue(HostConfig.login());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("今日已获得30金币", text(dialog.getWindow().getDecorView(), "今日已获得").getText().toString());

        // Advances the main looper one second before the button tap, so delayed posts made when
        // the dialog opened have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        text(dialog.getWindow().getDecorView(), "去兑换好礼").performClick();
        host.pump(50);
        assertFalse(dialog.isShowing());
        // The click dismisses the dialog and starts an activity whose URI is the server plus the
        // coin path with usr set to the current user.
        assertEquals(HostConfig.server() + "/zyus/h5/goldcoin?usr=coin-tap",
                shadowOf(host.activity).getNextStartedActivity().getDataString());

        // A second tap builds a new dialog instead of reshowing the dismissed one.
        view.performClick();
        host.pump(50);
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
