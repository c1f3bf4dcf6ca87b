/*
 * Checks the floating message icon that the binder supplies in two bands. Band 7420400 gives
 * RaldeRoLayoutNew with a RaldeRoViewNew child, and band 7370000 gives RaldeRoLayout. Each test
 * sets the version, builds a ReaderHost, shows the binder's view, then feeds message bundles
 * through showMessageView and hideMessageView. It reads private animation fields by reflection and
 * counts exposure and click events logged under the PluginRely tag. Several tests repeat the
 * checks against a standalone MessageViewBinder so both binders are held to the same behaviour.
 * Whether the icon animates depends on a timestamp in shared preferences keyed by user and type.
 * tearDown clears the version, user and night properties.
 */
package com.torbedor.iReader.module.driver.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.module.driver.animation.MessageViewBinder;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The floating message icon (J1), through BookBrowserBinder as the host example joins it. */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTest {

    /**
     * Every message carries this path, and a tap's feeUrl reply is this path after
     * URL.appendURLParam.
     */
    private static final String URL_PATH = "/zyfm/h5/cashier";

    @After
    public void tearDown() {
        System.clearProperty(HostConfig.KEY_VERSION);
        System.clearProperty(HostConfig.KEY_USER);
        System.clearProperty(HostConfig.KEY_NIGHT);
    }

    @Test
    public void newBandShowsShakesTakesTapDismissesAndHides() throws Exception {
        ReaderHost.setVersion(7420400);
        ReaderHost host = new ReaderHost();
        // The host's callback is given to the binder before any reply is expected in host.replies.
        host.binder.transact(new Bundle(), host.callback);
        RaldeRoLayoutNew view = (RaldeRoLayoutNew) host.show(host.binder.getMessageView(host.activity, host.handler));
        // The view stays GONE until a message with isShow 1 arrives.
        assertEquals(View.GONE, view.getVisibility());
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        RaldeRoViewNew icon = (RaldeRoViewNew) view.getChildAt(0);
        // the shake starts with the icon one base width to the right and slides in over 200 ms
        assertEquals((float) RaldeRoViewNew.baseWidth, (Float) field(icon, "offsetX"), 0.01f);
        // 300 ms covers the 200 ms slide, after which offsetX is back to 0.
        host.pump(300);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0f, (Float) field(icon, "offsetX"), 0.01f);
        assertEquals("充值立享8折优惠", field(icon, "mText"));
        assertFalse((Boolean) field(icon, "textHidden"));
        assertEquals(1, events("ireader.user.shown"));

        tap(view);
        // The first reply is the tap's, carrying the message url after appendURLParam.
        assertEquals(URL.appendURLParam(URL_PATH), host.replies.get(0).getString("feeUrl"));
        assertEquals(1, events("ireader.user.clicknrt"));

        // The tap leaves the icon animating. After 15 s of looper time the icon reaches state 2
        // with its text hidden.
        assertTrue(icon.inAnimating());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.pump(50);
        assertEquals(2, icon.state);
        assertTrue((Boolean) field(icon, "textHidden"));
        assertFalse(icon.inAnimating());
        // With night mode on, onThemeChange sets the icon's alpha to 0.2.
        System.setProperty(HostConfig.KEY_NIGHT, "true");
        host.binder.onThemeChange();
        assertEquals(0.2f, (Float) field(icon, "alpha"), 0.001f);

        // Hiding sends a second reply with clearData true, detaches the layout from its parent and
        // leaves it GONE.
        host.binder.hideMessageView("hide");
        assertTrue(host.replies.get(1).getBoolean("clearData"));
        assertNull(view.getParent());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void legacyBandExpandsTakesTapCollapsesAndHides() throws Exception {
        ReaderHost.setVersion(7370000);
        ReaderHost host = new ReaderHost();
        // The legacy band accepts a null bundle along with the callback.
        host.binder.transact(null, host.callback);
        RaldeRoLayout view = (RaldeRoLayout) host.show(host.binder.getMessageView(host.activity, host.handler));
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        host.pump(300);
        assertEquals(View.VISIBLE, view.getVisibility());
        // After 300 ms the legacy pill is expanded, with the box shown and the text slid fully in,
        // at offset 0.
        assertFalse((Boolean) field(view.messageView, "boxHidden"));
        assertEquals(0f, (Float) field(view.messageView, "textOffsetX"), 0.01f);
        assertEquals(1, events("ireader.user.shown"));

        tap(view);
        assertEquals(URL.appendURLParam(URL_PATH), host.replies.get(0).getString("feeUrl"));
        assertEquals(1, events("ireader.user.clicknrt"));

        // the host's Handler collapses the pill 15 s later
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.pump(50);
        // boxHidden turning true is the collapse.
        assertTrue((Boolean) field(view.messageView, "boxHidden"));

        host.binder.hideMessageView("hide");
        assertTrue(host.replies.get(1).getBoolean("clearData"));
        assertNull(view.getParent());
    }

    @Test
    public void animationGateIsPerUserAndType() throws Exception {
        ReaderHost.setVersion(7420400);
        ReaderHost host = new ReaderHost();
        RaldeRoLayoutNew view = (RaldeRoLayoutNew) host.show(host.binder.getMessageView(host.activity, host.handler));
        RaldeRoViewNew icon = (RaldeRoViewNew) view.getChildAt(0);
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        host.pump(50);
        // After 50 ms the shake is running.
        assertTrue(icon.inAnimating());
        // a message while the shake runs is dropped
        host.binder.showMessageView(message("vip", "开通会员", 1));
        // The dropped message left no trace: mText still holds the first text.
        assertEquals("充值立享8折优惠", field(icon, "mText"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        host.pump(50);

        // the same user and type within 24 h: shown without the animation, no exposure
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        host.pump(50);
        // The repeat shows without animating, with mText emptied and the exposure count still 1.
        assertFalse(icon.inAnimating());
        assertEquals("", field(icon, "mText"));
        assertEquals(1, events("ireader.user.shown"));

        // another type, and another user, animate again
        host.binder.showMessageView(message("vip", "开通会员", 1));
        host.pump(50);
        assertTrue(icon.inAnimating());
        assertEquals(2, events("ireader.user.shown"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // KEY_USER is part of the gate, so the same cashier type animates again for other_user.
        System.setProperty(HostConfig.KEY_USER, "other_user");
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        host.pump(50);
        assertTrue(icon.inAnimating());
        assertEquals(3, events("ireader.user.shown"));

        // a day later the same user and type animate again
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // The gate is a timestamp stored under the key user-type. Moving it back exactly 24 h lets
        // the pair animate, and inAnimating is true without a pump.
        SPHelperTemp.getInstance().setLong("other_user-cashier", System.currentTimeMillis() - 24 * 3600 * 1000L);
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        assertTrue(icon.inAnimating());
        assertEquals(4, events("ireader.user.shown"));
    }

    @Test
    public void hiddenViewShowsAgain() throws Exception {
        // Both bands times both binders, the host's and a fresh MessageViewBinder, make four
        // rounds.
        for (int version : new int[]{7420400, 7370000}) {
            ReaderHost.setVersion(version);
            ReaderHost host = new ReaderHost();
            for (IBookBrowserBinder binder : new IBookBrowserBinder[]{host.binder, new MessageViewBinder()}) {
                // a user of its own for each binder, so each one's icon animates
                System.setProperty(HostConfig.KEY_USER, binder.getClass().getSimpleName());
                View view = host.show(binder.getMessageView(host.activity, host.handler));
                binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
                host.pump(300);
                binder.hideMessageView("hide");
                host.pump(50);
                // After a hide, getMessageView returns the same view instance, and the next
                // message must make it visible again.
                assertSame(view, host.show(binder.getMessageView(host.activity, host.handler)));
                binder.showMessageView(message("vip", "开通会员", 1));
                host.pump(300);
                // The message names the band and binder, so a failure shows which pair broke.
                assertEquals("band " + version + " " + binder.getClass().getSimpleName(),
                        View.VISIBLE, view.getVisibility());
            }
        }
    }

    @Test
    public void hidingTheIconKeepsThePagesPosts() throws Exception {
        ReaderHost.setVersion(7420400);
        ReaderHost host = new ReaderHost();
        for (IBookBrowserBinder binder : new IBookBrowserBinder[]{host.binder, new MessageViewBinder()}) {
            host.show(binder.getMessageView(host.activity, host.handler));
            boolean[] ran = new boolean[1];
            // the reading page has its own work posted when the host hides the icon
            host.page.postDelayed(() -> ran[0] = true, 100);
            // Hiding must leave callbacks the page posted in place; the 200 ms pump covers the 100
            // ms post.
            binder.hideMessageView("hide");
            host.pump(200);
            assertTrue(binder.getClass().getSimpleName(), ran[0]);
        }
    }

    @Test
    public void cartoonChangeWithoutTypeShowsTheDefaultIcon() throws Exception {
        ReaderHost.setVersion(7420400);
        ReaderHost host = new ReaderHost();
        for (IBookBrowserBinder binder : new IBookBrowserBinder[]{host.binder, new MessageViewBinder()}) {
            View view = host.show(binder.getMessageView(host.activity, host.handler));
            // The type is null here; with isCartoon true and performAnim false the view must still
            // become visible.
            Bundle cartoon = message(null, "充值立享8折优惠", 1);
            cartoon.putBoolean("isCartoon", true);
            cartoon.putBoolean("performAnim", false);
            binder.showMessageView(cartoon);
            host.pump(50);
            assertEquals(binder.getClass().getSimpleName(), View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void legacyTextAndExpandGates() throws Exception {
        ReaderHost.setVersion(7370000);
        ReaderHost host = new ReaderHost();
        RaldeRoLayout view = (RaldeRoLayout) host.show(host.binder.getMessageView(host.activity, host.handler));
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        host.pump(300);
        assertEquals(1, events("ireader.user.shown"));
        // unchanged text while shown: not shown again
        host.binder.showMessageView(message("cashier", "充值立享8折优惠", 1));
        assertEquals(1, events("ireader.user.shown"));
        // 15 s of looper time ends the expand before the next message.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));

        // new text the same day: shown at rest (the box only), no expand
        host.binder.showMessageView(message("vip", "开通会员", 1));
        host.pump(300);
        assertEquals(2, events("ireader.user.shown"));
        // The box stays hidden because this user already had the day's expand.
        assertTrue((Boolean) field(view.messageView, "boxHidden"));
        // isShow other than 1 hides it
        host.binder.showMessageView(message("vip", "会员限时优惠", 0));
        // The view turns GONE at once, with no pump, and no exposure is counted.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(2, events("ireader.user.shown"));

        // the expand is once a day per user
        System.setProperty(HostConfig.KEY_USER, "other_user");
        host.binder.showMessageView(message("vip", "开通会员", 1));
        host.pump(300);
        assertEquals(View.VISIBLE, view.getVisibility());
        // A different user gets the expand, so the box shows again.
        assertFalse((Boolean) field(view.messageView, "boxHidden"));
    }

    /**
     * Only text, type and isShow vary between tests; type may be null, and callers override other
     * keys after the call.
     */
    private static Bundle message(String type, String text, int isShow) {
        return ReaderHost.bundle("text", text, "type", type, "url", URL_PATH, "textColor", 0xFF2E2E2E,
                "action", "show", "bookName", "星河远征", "bookId", "11001", "adItemId", "1",
                "isShow", isShow, "performAnim", true, "isCartoon", false);
    }

    /**
     * Looks only at fields declared on the object's own class, so inherited fields are not found
     * and a renamed field throws NoSuchFieldException.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static int events(String topic) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PluginRely")) {
            // The trailing space after the topic stops a topic that is a prefix of a longer one
            // from being counted.
            if (item.msg.startsWith("event " + topic + " ")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sends a down and an up at the view's centre in window coordinates with one timestamp, so the
     * gesture lasts zero time and reads as a tap.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
