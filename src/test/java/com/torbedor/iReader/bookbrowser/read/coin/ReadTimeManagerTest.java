/*
 * Robolectric tests for the coin countdown widget, driven through a ReaderHost. Each test resets
 * the ReadTimeManager singleton by reflection and shows the widget through the host's binder. It
 * then feeds reading minutes through a host.* system property and the read-award command. When a
 * task's time is reached, the widget replies command_onopenhalftaskh5 to the host. The host's
 * callback records the reply and uploads the minutes over HTTP, and the tests expect a coin toast
 * and then a popup tip for the next task. Settings live in system properties and the manager is a
 * static singleton, so tearDown restores both to keep tests apart.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.module.idriver.BackCallable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ReadTimeManagerTest {

    /** A new ReadTimeManager singleton, as in a freshly started host. */
    public static void freshManager() throws Exception {
        // The singleton sits in a static field of the nested SingletonHolder class. Tests share
        // one JVM, so writing a new instance there drops any minutes or task progress left by an
        // earlier test.
        Field instance = Class.forName(ReadTimeManager.class.getName() + "$SingletonHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new ReadTimeManager());
    }

    /** The host's upload of today's reading minutes to the backend. */
    public static void report(int minutes) {
        try {
            // Opening and closing the input stream is what sends the request, and the body is
            // ignored. An IOException becomes an IllegalStateException, so a failed upload breaks
            // the callback loudly instead of passing unnoticed.
            HttpURLConnection c = (HttpURLConnection) new URL(HostConfig.server() + "/zycp/task/readtime?usr="
                    + HostConfig.user() + "&readTime=" + minutes).openConnection();
            c.getInputStream().close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The host: on command_onopenhalftaskh5 it uploads its reading minutes. */
    static BackCallable uploadingHost(final ReaderHost host) {
        return new BackCallable() {
            @Override
            public Bundle onReply(Bundle data, Object... params) {
                // The reply is recorded before the upload, so it is counted even if report throws.
                host.replies.add(data);
                report(HostConfig.readMinutes());
                return null;
            }
        };
    }

    /**
     * JUnit builds a new instance per test method, so this snapshot is taken before each test's
     * setProperty calls. It is cloned so those calls do not change it.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private ReaderHost host;

    @Before
    public void setUp() throws Exception {
        freshManager();
        // The version is set before the host is built; restore puts it back to
        // HostConfig.DEFAULT_VERSION.
        ReaderHost.setVersion(7410500);
        host = new ReaderHost();
    }

    @After
    public void tearDown() throws Exception {
        restore(saved);
    }

    /** Puts the host.* settings back and drops the manager's state. */
    public static void restore(Properties saved) throws Exception {
        ReaderHost.setVersion(HostConfig.DEFAULT_VERSION);
        // stringPropertyNames returns a copy, so clearing keys while looping is allowed. Every
        // host.* key is cleared first, so keys a test added, such as the user or read minutes,
        // vanish. Then the snapshot's host.* values are put back. Other keys are left as they are.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("host.")) {
                System.clearProperty(key);
            }
        }
        for (String key : saved.stringPropertyNames()) {
            if (key.startsWith("host.")) {
                System.setProperty(key, saved.getProperty(key));
            }
        }
        freshManager();
    }

    private View showWidget() {
        // The callback is uploadingHost, so every task reply also triggers an upload. pump(500)
        // lets the widget finish attaching before minutes are fed.
        View view = host.show(host.binder.getCoinCountDownView(host.activity, host.handler,
                ReaderHost.bundle("param_book_id", "11001", "param_book_name", "星河远征"), uploadingHost(host)));
        host.pump(500);
        return view;
    }

    private void read(int minutes) {
        // The command only makes the manager re-check; the minutes themselves come from this
        // property through HostConfig.readMinutes.
        System.setProperty(HostConfig.KEY_READ_MINUTES, String.valueOf(minutes));
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.pump(500);
    }

    @Test
    public void reachingATaskUploadsThenToastsItsCoinsAndTipsTheNext() {
        System.setProperty(HostConfig.KEY_USER, "rt-reach");
        View view = showWidget();
        // Three minutes is below the first task's 5, so there is no reply and the current task
        // stays at 5.
        read(3);
        assertTrue(host.replies.isEmpty());
        assertEquals(5, host.command("command_read_task_info").getInt("param_cur_task_time"));

        // Reaching 5 minutes completes the first task: one reply, and the next task becomes 10
        // minutes for 20 coins, which the widget shows as "20币".
        read(5);
        assertEquals(1, host.replies.size());
        assertEquals("command_onopenhalftaskh5", host.replies.get(0).getString("transact_command"));
        Bundle next = host.command("command_read_task_info");
        assertEquals(10, next.getInt("param_cur_task_time"));
        assertEquals(20, next.getInt("param_cur_task_coin"));
        assertEquals("20币", ((TextView) view.findViewById(R.id.id_award_text)).getText().toString());

        // After 2 s the toast shows the finished task's +10 coins; after 3 s more, the popup tips
        // the next task's 20 coins.
        idle(2000);
        assertTrue(ShadowToast.showedCustomToast("+10", R.id.tv_right));
        idle(3000);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("继续阅读得20金币", ((TextView) ((ViewGroup) tip.getContentView()).getChildAt(1)).getText().toString());
    }

    @Test
    public void aDetachedWidgetLeavesTheManagerWorkingForTheNextOne() {
        System.setProperty(HostConfig.KEY_USER, "rt-detach");
        View first = showWidget();
        read(3);
        read(5);
        // The first widget is detached after the 5-minute task. The second widget must still reach
        // the 10-minute task, giving a second reply and a +20 toast, so the manager's state
        // outlives a detached view.
        host.page.removeView(first);
        host.pump(100);

        showWidget();
        read(10);
        assertEquals(2, host.replies.size());
        idle(2000);
        assertTrue(ShadowToast.showedCustomToast("+20", R.id.tv_right));
    }
}
