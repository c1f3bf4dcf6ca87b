/*
 * Robolectric tests for KnowledgeFragment, run against a local BackendServer. Each test hosts the
 * fragment in a plain FragmentActivity and opens it with feed or list arguments. It then waits,
 * pumping the main looper, until the adapter holds the expected number of rows. Rows are checked
 * by block type numbers and by the holder class the adapter builds for each position. Paging comes
 * from dragging the recycler view, network failure from the net system property, and login from
 * HostConfig. The recover cache and the click-throttle timestamp are static, so setUp and tearDown
 * reset them between tests.
 */
package com.torbedor.iReader.bookbrowser.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.backend.BackendServer;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeFeedBean;
import com.torbedor.iReader.bookbrowser.bean.knowledge.KnowledgeRecoverBean;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeBookGroupLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeChapterLayout;
import com.torbedor.iReader.bookbrowser.holder.holderview.KnowledgeDigBookLayout;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBaikeHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBookGroupHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeBookHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeChapterHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeCustomHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeDigBookHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeDigBookV2Holder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeMainChapterHolder;
import com.torbedor.iReader.bookbrowser.holder.knowledge.KnowledgeOnePointVideoHolder;
import com.torbedor.iReader.bookbrowser.ui.widget.BallProgressBar;
import com.torbedor.iReader.bookbrowser.ui.widget.EmptyViewGroup;
import com.torbedor.iReader.bookbrowser.util.KnowledgeRecoverCache;
import com.torbedor.iReader.example.KnowledgeExample;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class KnowledgeFragmentTest {

    /**
     * list() appends type, page and size to this URL, so each test picks its block kind and page
     * size.
     */
    private static final String LIST = HostConfig.server() + "/zybk/knowledge/list?bookId=11001&query=%E6%98%9F%E6%B5%B7";

    private FragmentActivity activity;
    private int containerId;

    @Before
    public void setUp() throws Exception {
        // The fragment requests data from HostConfig.server() as soon as it opens, so the backend
        // is started first.
        BackendServer.start();
        activity = host();
        // the clock starts anew for each test; a tap left from an earlier test would read as quick
        ReflectionHelpers.setStaticField(PluginRely.class, "sLastClickTime", -1L);
    }

    @After
    public void tearDown() {
        // The net and login properties are cleared so a failure or logout set by one test does not
        // leak. The cache is emptied so a saved feed state does not make the next open recover.
        System.clearProperty(HostConfig.KEY_NET);
        System.clearProperty(HostConfig.KEY_LOGIN);
        KnowledgeRecoverCache.getInstance().clear();
    }

    @Test
    public void hostOpensTheFeedAndPagesOnIntoOnePoint() {
        // The first feed answer gives 4 rows, whose types 7, 2, 1 and 3 map one to one onto the
        // four holder classes below.
        KnowledgeFragment f = open(feed("星海", "11001"), 4);
        assertEquals("星海", ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, f.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(Arrays.asList(7, 2, 1, 3), types(f));
        assertEquals(Arrays.asList(KnowledgeBaikeHolder.class, KnowledgeMainChapterHolder.class,
                KnowledgeCustomHolder.class, KnowledgeDigBookV2Holder.class), holders(f, 0, 4));

        // page 2 ends the feed (totalCount 6); with showYiDian 1 the one-point results follow it
        pullDown(f, 9);
        // After one drag there are 9 rows: the rest of the feed (types 4 and 5), then the
        // one-point rows.
        assertEquals(Arrays.asList(7, 2, 1, 3, 4, 5, 18, 5, 5), types(f));
        assertEquals(Arrays.asList(KnowledgeBookGroupHolder.class, KnowledgeCustomHolder.class,
                KnowledgeOnePointVideoHolder.class, KnowledgeCustomHolder.class), holders(f, 4, 8));
        // Row 6, the type-18 video row, comes from the one-point results and not the feed, so it
        // is flagged as outside data.
        assertTrue(f.getAdapterData().get(6).isOutSideData);
        // the next one-point window (10..20) is empty: the end
        pullDown(f, 9);
        // A second drag adds nothing, so the presenter reports no more and the count stays 9.
        waitFor(() -> !f.mPresenter.hasMore());
        assertEquals(9, f.getCurTotalCount());
    }

    @Test
    public void aRecycledBookBlockRowShowsAgainForABlockWithBooks() {
        KnowledgeFragment f = open(feed("星海", "11001"), 4);
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
        // The holder is built for row 3's view type. It is first bound by hand to an empty type-3
        // block, which hides the row.
        KnowledgeDigBookV2Holder holder = (KnowledgeDigBookV2Holder) list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(3));
        // the row first held a book block without books, then is reused for 提到“星海”的书
        KnowledgeFeedBean.Block none = new KnowledgeFeedBean.Block();
        none.type = 3;
        holder.bindData(none, 3);
        assertEquals(View.GONE, holder.itemView.getVisibility());
        // The adapter then binds the real row 3. It must show again, so each bind has to reset
        // visibility rather than leave it GONE from the earlier block.
        list.getAdapter().bindViewHolder(holder, 3);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void oneFeedPageAndTheEmptyAndErrorStates() {
        // showYiDian 1 but no one-point results: the feed alone, and then no more
        KnowledgeFragment f = open(feed("长安", "12002"), 2);
        // The feed fills 2 rows, and with no one-point results it ends at once; the footer reads
        // not_more.
        assertEquals(Arrays.asList(1, 2), types(f));
        assertFalse(f.mPresenter.hasMore());
        assertEquals(getString(R.string.not_more), footerText(f));

        // Rows of 0 makes open skip its count wait, since an empty answer never reaches a row
        // count; the test waits for the empty tip instead.
        KnowledgeFragment none = open(feed("无此词", "11001"), 0);
        waitFor(() -> emptyTip(none).equals(getString(R.string.none_data)));

        // A net value of -1 makes the request fail, so the empty view shows net_error.
        System.setProperty(HostConfig.KEY_NET, "-1");
        KnowledgeFragment g = open(feed("断剑", "11002"), 0);
        waitFor(() -> emptyTip(g).equals(getString(R.string.net_error)));
        System.clearProperty(HostConfig.KEY_NET);
        ((View) ((ViewGroup) g.getView().findViewById(R.id.empty_view)).getChildAt(0)).performClick();
        waitFor(() -> g.getCurTotalCount() == 4);
        assertEquals(Arrays.asList(7, 2, 3, 6), types(g));
        assertEquals(KnowledgeBookGroupHolder.class, row(g, 3).getClass());
        assertEquals(View.GONE, g.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aBookGridRowReusedForMoreBooksShowsThemInOneRow() {
        KnowledgeFragment f = open(feed("青云", "11002"), 2);
        // the list binds the row of the two-book grid again for the three-book grid
        RecyclerView.ViewHolder holder = row(f, 0);
        layout(f, holder.itemView);
        ((RecyclerView) f.getView().findViewById(R.id.recyclerview)).getAdapter().bindViewHolder(holder, 1);
        layout(f, holder.itemView);
        ViewGroup grid = ((KnowledgeBookGroupLayout) holder.itemView).mGridLayout;
        assertEquals(3, grid.getChildCount());
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
    }

    @Test
    public void bookListPagesToTheEndAndRetriesTheSamePageAfterANetError() {
        // Type 4 with a page size of 2 gives 2 of the 4 books on the first page, so more pages
        // remain.
        KnowledgeFragment f = open(list("book", 4, 2), 2);
        assertEquals("星际远航好书", ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList(KnowledgeBookHolder.class, KnowledgeBookHolder.class), holders(f, 0, 2));
        assertTrue(f.mPresenter.hasMore());

        System.setProperty(HostConfig.KEY_NET, "-1");
        // The drag for page 2 fails, and the footer switches to reload.
        pull(f);
        waitFor(() -> getString(R.string.reload).equals(footerText(f)));
        System.clearProperty(HostConfig.KEY_NET);
        ((View) footer(f).getParent()).performClick();
        waitFor(() -> f.getCurTotalCount() == 4);
        assertEquals("剑起青云", f.getAdapterData().get(1).singleBook.name);
        assertEquals("春风十里不如你", f.getAdapterData().get(2).singleBook.name);
        assertFalse(f.mPresenter.hasMore());
        assertEquals(getString(R.string.not_more), footerText(f));
    }

    @Test
    public void childListChapterJumpAndRestore() {
        KnowledgeFragment feed = open(feed("星海", "11001"), 4);
        // Looper time moves past the quick-tap window before each click, or the tap would be
        // dropped as too quick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // the chapter block opens its chapter list over the feed, after saving the feed's state
        row(feed, 1).itemView.performClick();
        waitFor(() -> top() != feed);
        KnowledgeFragment chapters = top();
        waitFor(() -> chapters.getCurTotalCount() == 1);
        assertEquals(16, chapters.getAdapterData().get(0).type);
        assertEquals(KnowledgeChapterHolder.class, row(chapters, 0).getClass());
        // The cache is keyed by book id and holds the feed's 4 rows.
        KnowledgeRecoverBean saved = KnowledgeRecoverCache.getInstance().get("11001");
        assertEquals(4, saved.list.size());

        // "go read" of a chapter: login first, then the chapter goes back to the reader
        HostConfig.setLogin(false);
        View read = ((KnowledgeChapterLayout) row(chapters, 0).itemView).mReadCurChapView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        read.performClick();
        assertTrue(HostConfig.login());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        read.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(12290, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("intent_key_knowledge_jump_chap", 0));
        // The saved state records the chapter list as the next screen, which recovery uses to
        // reopen it.
        assertEquals("intent_value_knowledge_chapter", saved.next.from);

        // the reader opens the screen again to recover: the feed, then the chapter list over it
        activity = host();
        Bundle args = feed("星海", "11001");
        args.putBoolean("intent_key_knowledge_is_recover", true);
        KnowledgeFragment restored = open(args, 4);
        assertEquals(Arrays.asList(7, 2, 1, 3), types(restored));
        waitFor(() -> top() != restored && top().getCurTotalCount() == 1);
        assertEquals("“星海”出现的章节", ((TextView) top().getView().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void goReadLogsInAsksTheHostAndOrdersTheChapters() {
        List<String> commands = new ArrayList<>();
        // Commands sent to the host travel as local broadcasts with a "param" extra, so a receiver
        // collects them for the assertions.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                commands.add(intent.getStringExtra("param"));
            }
        }, new IntentFilter("com.torbedor.iReader.action.JS_DO_COMMAND"));
        // Type 3 with size 10 gives dig-book rows in one page.
        KnowledgeFragment f = open(list("book", 3, 10), 2);
        assertEquals(KnowledgeDigBookHolder.class, row(f, 0).getClass());

        // As with chapters, the first tap only logs in, and no dialog appears.
        HostConfig.setLogin(false);
        View read = ((KnowledgeDigBookLayout) row(f, 0).itemView).mReadCurChapView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        read.performClick();
        assertTrue(HostConfig.login());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The second tap asks for confirmation. The positive button sends one host command, whose
        // JSON carries the book id and chapter name.
        read.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("即将跳转至《星河远征》 第一章 启航，是否继续？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> commands.size() == 1);
        assertTrue(commands.get(0), commands.get(0).contains("\"bookId\":\"11001\"") && commands.get(0).contains("第一章 启航"));

        // a book without the chapter key cannot be read from here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ((KnowledgeDigBookLayout) row(f, 1).itemView).mReadCurChapView.performClick();
        assertEquals(getString(R.string.konwledge_read_no), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------------

    private FragmentActivity host() {
        // setup() runs the activity through its lifecycle to resumed. APP's context and current
        // activity point at it because plugin code reads them from there.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setAppContext(host.getApplication());
        APP.setCurrActivity(host);
        FrameLayout container = new FrameLayout(host);
        // Each host call makes a new container id, and open adds fragments to the latest one.
        containerId = View.generateViewId();
        container.setId(containerId);
        host.setContentView(container);
        return host;
    }

    private static Bundle feed(String query, String bookId) {
        Bundle args = new Bundle();
        args.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
        args.putString("intent_key_knowledge_chap", "第一章");
        args.putString("intent_key_knowledge_query", query);
        args.putString("intent_key_knowledge_bookid", bookId);
        return args;
    }

    private static Bundle list(String from, int type, int size) {
        Bundle args = new Bundle();
        args.putString("intent_key_knowledge_from", "intent_value_knowledge_" + from);
        args.putString("url", LIST + "&type=" + type + "&page=1&size=" + size);
        return args;
    }

    /** The host adds the screen, and the first answer shows rows rows. */
    private KnowledgeFragment open(Bundle args, int rows) {
        KnowledgeFragment f = new KnowledgeFragment();
        f.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(containerId, f).commitNow();
        if (rows > 0) {
            waitFor(() -> f.getCurTotalCount() == rows);
        }
        return f;
    }

    private KnowledgeFragment top() {
        // The newest fragment is expected last in the manager's list, so this is the screen shown
        // on top.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (KnowledgeFragment) fragments.get(fragments.size() - 1);
    }

    /** The reader drags the list up, as to see what follows. */
    private static void pull(KnowledgeFragment f) {
        KnowledgeExample.drag(f.getView().findViewById(R.id.recyclerview));
    }

    /**
     * A timeout in waitFor fails the test if the page never brings the count to rows.
     */
    private static void pullDown(KnowledgeFragment f, int rows) {
        pull(f);
        waitFor(() -> f.getCurTotalCount() == rows);
    }

    private static List<Integer> types(KnowledgeFragment f) {
        List<Integer> types = new ArrayList<>();
        for (KnowledgeFeedBean.Block block : f.getAdapterData()) {
            types.add(block.type);
        }
        return types;
    }

    /** The holder the list builds and binds for a row. */
    private static RecyclerView.ViewHolder row(KnowledgeFragment f, int position) {
        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder;
    }

    /** Lays a row out at the list's width, as the list does. */
    private static void layout(KnowledgeFragment f, View row) {
        // Width is exact and height unspecified, so the row takes the height its content needs.
        int width = f.getView().findViewById(R.id.recyclerview).getWidth();
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
    }

    private static List<Class<?>> holders(KnowledgeFragment f, int from, int to) {
        List<Class<?>> holders = new ArrayList<>();
        for (int i = from; i < to; i++) {
            holders.add(row(f, i).getClass());
        }
        return holders;
    }

    /** The footer's text view, beside its loading balls in the list's last row. */
    private static TextView footer(KnowledgeFragment f) {
        ViewGroup list = (ViewGroup) f.getView().findViewById(R.id.recyclerview);
        ViewGroup footer = (ViewGroup) ((ViewGroup) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
        assertTrue(footer.getChildAt(0) instanceof BallProgressBar);
        return (TextView) footer.getChildAt(1);
    }

    private static String footerText(KnowledgeFragment f) {
        TextView text = footer(f);
        // A hidden footer text reads as "", so tests can tell a hidden footer from one showing
        // text.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    private static String emptyTip(KnowledgeFragment f) {
        View empty = f.getView().findViewById(R.id.empty_view);
        TextView tips = ((EmptyViewGroup) empty).mTips;
        // Both the empty view and its tip must be visible, or the result is "".
        return empty.getVisibility() == View.VISIBLE && tips.getVisibility() == View.VISIBLE ? tips.getText().toString() : "";
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    /**
     * The loop waits up to 10 s of real time. Each turn advances 20 ms of looper time and sleeps
     * 10 ms, so work on other threads, such as network answers, can finish and post back.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
