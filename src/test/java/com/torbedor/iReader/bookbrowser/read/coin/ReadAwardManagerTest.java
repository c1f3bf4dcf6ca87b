/*
 * Robolectric tests of the ReadAwardManager singleton behind the reading-time coin widget. A fresh
 * host user shows the widget and requests entrance info. The tests then drive the timer by hand,
 * idle the main looper to age the last ping, or rewrite the manager's fields to fake a new day or
 * an ended activity. reset runs before and after every test, so timer, handler, counts and the
 * chapter-reward config never carry over between tests. It also returns the host version and user
 * properties to their earlier values.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadAwardReportBean;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.example.ReaderHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReadAwardManagerTest {

    private static int users;
    /**
     * Captured when JUnit builds the test instance, before any test changes the properties, so
     * that reset can put them back.
     */
    private final String version = System.getProperty(HostConfig.KEY_VERSION);
    private final String user = System.getProperty(HostConfig.KEY_USER);
    private ReadAwardManager m;
    private ReaderHost host;
    private View view;

    @Before
    @After
    public void reset() throws Exception {
        APP.setAppContext(RuntimeEnvironment.getApplication());
        m = ReadAwardManager.getInstance();
        // Timing stops first, then the fields below are zeroed and the handler dropped, so each
        // test starts from an idle manager.
        m.stopRecordTime();
        m.onReadAwardAction(7, null);
        m.clear();
        m.todayGoldCoinCount = 0;
        m.handler = null;
        ChapterRewardManager.getInstance().setChapterRewardConfigBean(null);
        ReaderHost.setVersion(HostConfig.DEFAULT_VERSION);
        restore(HostConfig.KEY_VERSION, version);
        restore(HostConfig.KEY_USER, user);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** A fresh reader (new backend state) whose 742 widget has started timing. */
    private void start() throws Exception {
        // users is static, so the name differs across test instances too.
        System.setProperty(HostConfig.KEY_USER, "award" + (++users));
        ReaderHost.setVersion(7420400);
        host = new ReaderHost();
        view = host.show(host.binder.getCoinCountDownView(host.activity, host.handler,
                ReaderHost.bundle("param_book_id", "11002", "param_book_name", "书名"), host.backCallable));
        host.command("command_readawardmanager_request_entranceinfo", "param_is_requestreportdata", true);
        // waitFor pumps at most 100 times by 50 and then asserts, so a start that never happens
        // fails the test here.
        waitFor(m::isStartRecord);
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.pump(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Ticks (100 ms each) until the ring is full once. */
    private void ring() {
        // With the timer cancelled, only the hand-posted messages below advance the ring.
        m.timer.cancel();
        // do-while ticks at least once, so a ring already at 0 still runs a full turn; the loop
        // ends when progress wraps back to 0. With a maximum of 600, that is 600 ticks of 100 ms,
        // one minute.
        do {
            m.handler.handleMessage(Message.obtain(m.handler, 12360));
        } while (m.getProgress() != 0);
    }

    @Test
    public void fullRingsCreditTheNextGiftsAndTheUsedUpListIsReported() throws Exception {
        start();
        TextView label = view.findViewById(R.id.id_award_text);
        assertEquals(600, m.getMaxProgress());
        ring();
        assertEquals(10, m.todayGoldCoinCount);
        assertEquals("10币", label.getText().toString());
        assertEquals("+10", ((TextView) ReflectionHelpers.getField(view, "mTvAward")).getText().toString());

        // while the host hides the view, credits are counted but not added to the view
        host.command("paran_is_hide_view", "paran_is_hide_view", true);
        ring();
        assertEquals(20, m.todayGoldCoinCount);
        assertEquals("10币", label.getText().toString());
        host.command("paran_is_hide_view", "paran_is_hide_view", false);

        // the third unit uses up the list of three gifts: the units are reported
        ring();
        // The third unit is worth 20: the count goes from 20 to 40, and the label goes from 10 to
        // 30 because it skips the hidden unit's 10.
        assertEquals(40, m.todayGoldCoinCount);
        assertEquals("30币", label.getText().toString());
        assertEquals(0, m.reportIndex);
        // Three one-minute rings make 180 seconds of reading in the report.
        waitFor(() -> m.reportBean.getAct_user_total_sec() == 180);
        assertEquals(40, m.reportBean.todayGoldCoinCount);
        assertEquals("30", m.reportBean.getGift_amount_list().get(1).getValue());
        assertTrue(m.isStartRecord());
    }

    @Test
    public void aMinuteWithoutPingStopsUnlessTheHostIsPlaying() throws Exception {
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // Action 6 restarts the idle minute. After 50 s plus 50 s, only 50 s have passed since it,
        // so timing goes on; 11 s more passes the minute and timing stops.
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(m.isStartRecord());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(m.isStartRecord());

        // While the host reports playing, a minute or more without a ping no longer stops timing.
        host.playing = true;
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6);
        assertTrue(m.isStartRecord());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(m.isStartRecord());
    }

    @Test
    public void aNewDayStartsFromTheServersCountAndAnEndedActivityHidesTheView() throws Exception {
        start();
        m.stopRecordTime();
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        // Back-dating both beans and raising the count fakes a stale day. The next entrance
        // request must replace them with today's times and the server's count, which is 0 for this
        // fresh user.
        m.configBean.setTime(yesterday);
        m.reportBean.setTime(yesterday);
        m.todayGoldCoinCount = 50;
        host.command("command_readawardmanager_request_entranceinfo", "param_is_requestreportdata", true);
        waitFor(m::isStartRecord);
        assertTrue(AppUtils.isSameDay(m.configBean.getTime(), System.currentTimeMillis()));
        assertTrue(AppUtils.isSameDay(m.reportBean.getTime(), System.currentTimeMillis()));
        assertEquals(0, m.todayGoldCoinCount);

        ReadAwardReportBean ended = new ReadAwardReportBean();
        // With this report code, startRecordTime refuses to start and hides the widget.
        ended.setCode(30004);
        m.reportBean = ended;
        m.startRecordTime();
        assertFalse(m.isStartRecord());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void receiverIsRegisteredOnceAndChapterRewardEndDropsTurn() throws Exception {
        ReaderHost.setVersion(7420400);
        host = new ReaderHost();
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 7);
        // Two widgets register only one NetChangeReceiver between them; two more action 7 commands
        // then leave none registered.
        for (int i = 0; i < 2; i++) {
            host.binder.getCoinCountDownView(host.activity, host.handler, null, host.backCallable);
        }
        assertEquals(1, netReceivers());
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 7);
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 7);
        assertEquals(0, netReceivers());

        // A chapter reward whose end date has passed leaves turn out of the requested config type;
        // an end date in the future adds it.
        assertEquals("read", configType("20210101"));
        assertEquals("read,turn", configType("29991231"));
    }

    private static long netReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof NetChangeReceiver).count();
    }

    /** The type the config request asks for while the chapter reward ends on endDate. */
    private String configType(String endDate) throws Exception {
        ChapterRewardManager.getInstance().setChapterRewardConfigBean(JSON.parseObject(
                "{\"goldCoinEndTime\":\"" + endDate + "\",\"goldCoinStopTime\":\"" + endDate + "\"}", ChapterRewardConfigBean.class));
        // Clearing the manager and the log first makes the only logged config URL the one from
        // this request.
        m.clear();
        ShadowLog.clear();
        m.getEntranceInfo(false);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReadAwardManager")) {
            if (item.msg.contains("readaward/config")) {
                // The regex keeps just the type parameter's value from the logged URL, and
                // decoding turns an encoded comma back into a comma. When no config URL was
                // logged, the method returns null.
                return URLDecoder.decode(item.msg.replaceAll(".*[?&]type=([^&]*).*", "$1"), "UTF-8");
            }
        }
        return null;
    }
}
