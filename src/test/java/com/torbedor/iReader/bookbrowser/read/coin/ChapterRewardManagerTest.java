/*
 * Robolectric tests that drive the ChapterRewardManager singleton, directly or through
 * ReaderHost's command binder. They check how read chapters are counted per day, when the backend
 * is asked for a reward, what the reward dialog shows and when the reward window closes. Every
 * test shares the manager, so setUp and tearDown reset its config, running flag, dialog, ad
 * availability and the host system properties. Each read waits in awaitAnswer, which pumps the
 * host until rewardRunning drops, before the next step looks at the result.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChapterRewardManagerTest {

    /** The backend's "turn" config (stubs/server/resources/backend/chapteraward.json). */
    private static final String TURN = "{\"actId\":\"3001\",\"rewardChapters\":[3,5,10,20],"
            + "\"goldCoinStopTime\":\"%s\",\"goldCoinEndTime\":\"20991231\"}";
    private static final String TODAY = AppUtils.getFormatDate(System.currentTimeMillis());

    private ReaderHost host;
    private final ChapterRewardManager manager = ChapterRewardManager.getInstance();

    @Before
    public void setUp() throws Exception {
        ReaderHost.setVersion(7420400);
        // nanoTime gives each test a user name that no earlier test used.
        System.setProperty("host.user", "chapter-reader-" + System.nanoTime());
        host = new ReaderHost();
        // Drops any config left by an earlier test; with no config set, reads are not counted.
        manager.setChapterRewardConfigBean(null);
    }

    @After
    public void tearDown() {
        manager.clear();
        // rewardRunning is reset directly because a test may end before the answer arrives, and
        // the next read() would otherwise report the stale flag as a request.
        manager.rewardRunning = false;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        AdProxy.setAdAvailable("CHAPTERREWARD_VIDEO", false);
        for (String key : new String[]{"host.version", "host.user", "host.net", "host.freeMode"}) {
            System.clearProperty(key);
        }
    }

    @Test
    public void threeChaptersTodayThroughTheBinderShowTheRewardDialog() {
        feed(String.format(TURN, "20991224"));
        AdProxy.setAdAvailable("CHAPTERREWARD_VIDEO", true);
        // Each read waits for its answer before the next one, so the third read sees a count of 3
        // and gets the dialog.
        for (int chapter = 1; chapter <= 3; chapter++) {
            host.command("command_chapterrewardmanager_setchapterread", "param_format_date", TODAY,
                    "param_chapter_id", chapter, "param_book_id", "11001", "param_book_name", "星河远征");
            awaitAnswer();
        }
        assertTrue(host.command("command_chapterrewardmanager_isshowing").getBoolean("param_boolean"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您已完成3章阅读\n已获得20金币", text(dialog, R.id.tv_reward));
        // Three chapters hit the first listed count, 3, and the next listed count, 5, is two
        // chapters away.
        assertEquals("再读2章即可获得30金币", text(dialog, R.id.tv_reward_more));
        assertTrue(ShadowLog.getLogsForTag("PluginRely").stream().anyMatch(log -> log.msg.contains("阅读页激励视频入口曝光")
                && log.msg.contains("\"page_key\":\"11001\"") && log.msg.contains("\"page_name\":\"星河远征\"")));

        // Tapping the video entry closes the dialog and requests an ad whose task id is the
        // config's actId and whose chapter gap is the count reached.
        click(dialog.findViewById(R.id.fl_reward_video));
        assertFalse(dialog.isShowing());
        AdProxy ads = (AdProxy) ProxyFactory.createProxy(AdProxy.class);
        assertEquals("3001", ads.getLastRequest().getString("reward_video_task_id"));
        assertEquals("3", ads.getLastRequest().getString("reward_video_chapter_gap"));
        assertFalse(host.command("command_chapterrewardmanager_isshowing").getBoolean("param_boolean"));
    }

    @Test
    public void aChapterCountsOnceADayAndANewDayStartsAtOne() {
        // With no config yet, reads are neither counted nor sent.
        assertFalse(read("20240101", 1));
        assertEquals(0, count());
        feed(String.format(TURN, "20991224"));
        // With the config in place, a network property of -1, and then freeMode false, each still
        // block counting.
        System.setProperty("host.net", "-1");
        assertFalse(read("20240101", 1));
        System.setProperty("host.net", "1");
        System.setProperty("host.freeMode", "false");
        assertFalse(read("20240101", 1));
        assertEquals(0, count());
        System.clearProperty("host.freeMode");

        // The day's first counted chapter also sets rewardRunning; reading the same chapter again
        // that day adds nothing.
        assertTrue(read("20240101", 1));
        assertEquals(1, count());
        assertFalse(read("20240101", 1));
        assertEquals(1, count());
        assertFalse(read("20240101", 2));
        assertFalse(read("20240101", 2));
        assertEquals(2, count());
        // A new date restarts the count at 1. Chapter 1, read the day before, counts again later
        // that day and brings the count to 3, a listed count.
        assertTrue(read("20240102", 2));
        assertEquals(1, count());
        assertFalse(read("20240102", 12));
        assertTrue(read("20240102", 1));
        assertEquals(3, count());

        // After the clear command, reads are not counted at all, as when no config was set at the
        // start.
        host.command("command_chapterrewardmanager_clear");
        assertFalse(read("20240102", 3));
        assertEquals(0, count());
    }

    @Test
    public void aRewardOnlyAtAListedCount() {
        feed(String.format(TURN, "20991224"));
        boolean[] asked = new boolean[6];
        for (int chapter = 1; chapter <= 3; chapter++) {
            asked[chapter] = read(TODAY, chapter);
        }
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(manager.isChapterReadRewardDialogShowing());
        click(first.findViewById(R.id.iv_close));
        assertFalse(manager.isChapterReadRewardDialogShowing());
        for (int chapter = 4; chapter <= 5; chapter++) {
            asked[chapter] = read(TODAY, chapter);
        }
        // Index 0 is unused. Chapters 1, 3 and 5 ask: the day's first chapter and the listed
        // counts 3 and 5.
        assertEquals("[false, true, false, true, false, true]", Arrays.toString(asked));
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first && second.isShowing());
        assertEquals("恭喜您已完成5章阅读\n已获得30金币", text(second, R.id.tv_reward));
        assertEquals("再读5章即可获得50金币", text(second, R.id.tv_reward_more));
        // The video entry stays hidden because this test never makes the reward video available.
        assertEquals(View.GONE, second.findViewById(R.id.fl_reward_video).getVisibility());
        second.dismiss();

        // an activity the backend does not know: asked at the listed count, answered with an error
        feed("{\"actId\":\"9999\",\"rewardChapters\":[3],\"goldCoinStopTime\":\"20991224\"}");
        for (int chapter = 1; chapter <= 3; chapter++) {
            asked[chapter] = read("20240101", chapter);
        }
        assertTrue(asked[3]);
        assertFalse(manager.isChapterReadRewardDialogShowing());
        // No new dialog was created; the latest one is still the dismissed second dialog.
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void theRewardWindowEndsOnTheStopDate() {
        long day = 24 * 3600 * 1000L;
        assertTrue(inRewardTime());
        feed(String.format(TURN, AppUtils.getFormatDate(System.currentTimeMillis() - day)));
        assertFalse(inRewardTime());
        assertEquals("20991231", manager.getChapterRewardConfigBean().goldCoinEndTime);
        // A stop date of today already counts as closed; only a later date keeps the window open.
        feed(String.format(TURN, TODAY));
        assertFalse(inRewardTime());
        feed(String.format(TURN, AppUtils.getFormatDate(System.currentTimeMillis() + day)));
        assertTrue(inRewardTime());
        // A stop date years back reads as open again, as this assertion records.
        feed(String.format(TURN, "20201103"));
        assertTrue(inRewardTime());
    }

    /** Hands the config over the way ReadAwardManager.parseConfigResponse does with "turn". */
    private void feed(String turn) {
        manager.setChapterRewardConfigBean(JSON.parseObject(turn, ChapterRewardConfigBean.class));
    }

    /** Reads a chapter of the book; true when that asked the backend for a reward. Waits for its answer. */
    private boolean read(String date, int chapter) {
        manager.setChapterRead(date, chapter, "星河远征", "11001");
        // Read straight after setChapterRead and before any pumping, so the flag is caught before
        // the answer clears it.
        boolean asked = manager.rewardRunning;
        awaitAnswer();
        return asked;
    }

    private void awaitAnswer() {
        // At most 300 pumps; the loop stops as soon as rewardRunning drops, and it does not fail
        // if the flag never drops.
        for (int i = 0; i < 300 && manager.rewardRunning; i++) {
            host.pump(10);
        }
    }

    private int count() {
        return SPHelperTemp.getInstance().getInt("read_chapter_reward_num_key", 0);
    }

    private boolean inRewardTime() {
        return host.command("command_chapterrewardmanager_isinrewardtime").getBoolean("param_boolean");
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden text view yields null, so comparing it with any expected string fails.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** A tap after the host's quick-tap window. */
    private static void click(View view) {
        PluginRely.inQuickClick(0);
        // Idling the main looper for a second moves its clock on before the tap; idle() afterwards
        // runs whatever the click posted, such as dismissing the dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
