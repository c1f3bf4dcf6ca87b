/*
 * Robolectric tests for ChapterRewardLayout, driven by transact bundles that carry a command name
 * and, for info, a count and status. The first test goes through the host binder. It checks the
 * count label and that a tap either toasts (status 0) or replies command_chapterreward_click to
 * the host (status 1). The second builds the view directly and checks the gift icon's drawable for
 * each status and night mode, and its shaking while claimable. tearDown clears the host.*
 * properties and unpauses the choreographer so later tests start from defaults.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChapterRewardLayoutTest {

    private ReaderHost host;

    @Before
    public void setUp() throws Exception {
        ReaderHost.setVersion(7420400);
        host = new ReaderHost();
    }

    @After
    public void tearDown() {
        System.clearProperty("host.version");
        System.clearProperty("host.night");
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void theEntryViewThroughTheBinderShowsTheCountAndHandsATapToTheHost() {
        View view = host.show(host.binder.getChapterRewardView(host.activity, host.handler, new Bundle(), host.backCallable));
        // With count 3 and status 0, the label shows "x3", a tap only toasts, and no reply reaches
        // the host.
        info(view, 3, 0);
        assertEquals("x3", ((TextView) ((LinearLayout) ((ChapterRewardLayout) view).getChildAt(1)).getChildAt(0)).getText().toString());
        click(view);
        assertEquals("读的太快啦，请认真阅读1章后领取～", ShadowToast.getTextOfLatestToast());
        assertTrue(host.replies.isEmpty());
        // Status 1 makes the same tap a reply to the host instead of a toast.
        info(view, 4, 1);
        click(view);
        assertEquals("command_chapterreward_click", host.replies.get(0).getString("transact_command"));
    }

    @Test
    public void theGiftIconFollowsStatusAndNightAndShakesWhileClaimable() {
        // Pausing the choreographer ties animation frames to the main looper's clock, so idleFor
        // drives the shake.
        ShadowChoreographer.setPaused(true);
        ChapterRewardLayout view = new ChapterRewardLayout(host.activity);
        ImageView icon = (ImageView) view.getChildAt(2);
        info(view, 1, 0);
        assertEquals(R.drawable.ic_chapter_reward_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        info(view, 1, 1);
        assertEquals(R.drawable.ic_chapter_reward, shadowOf(icon.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        // While status is 1 the icon rotates; back at status 0, after 900 ms it has returned to a
        // rotation of 0.
        assertNotEquals(0f, icon.getRotation(), 0.01f);
        info(view, 1, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(0f, icon.getRotation(), 0.01f);

        // The theme-change command makes the view re-read the night property. It swaps to the
        // night drawables and sets the first child's alpha to 0.65.
        System.setProperty("host.night", "true");
        view.transact(ReaderHost.bundle("transact_command", "command_theme_change"), null);
        assertEquals(R.drawable.ic_chapter_reward_night_disable, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(0.65f, view.getChildAt(0).getAlpha(), 0.001f);
        info(view, 1, 1);
        assertEquals(R.drawable.ic_chapter_reward_night, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static void info(View view, int count, int status) {
        ((ChapterRewardLayout) view).transact(ReaderHost.bundle("transact_command", "command_chapterreward_info",
                "param_chapterreward_count", count, "param_chapterreward_status", status), null);
    }

    /** A tap after the host's quick-tap window. */
    private static void click(View view) {
        PluginRely.inQuickClick(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // The tap's posted work, such as the toast or the host reply, runs before the caller
        // asserts.
        shadowOf(getMainLooper()).idle();
    }
}
