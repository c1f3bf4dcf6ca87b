/*
 * Checks the binder's chapter-end recommendation path. initNewRecBookData fetches a list and a
 * book detail from the server in KEY_SERVER into the RecommendBookManager singleton.
 * getChapterRecommendView and getReadSignView render cards from that state. showRecBookPos and
 * needShowChapRec decide which chapters get a book or the sign page, and failed loads leave the
 * card on its loading text. Replies arrive asynchronously, so await alternates host pumping with
 * main-looper idling until a condition holds. The static helpers are also used by
 * RecommendBookViewTest, and resetManager must run after each test because the manager outlives
 * it.
 */
package com.torbedor.iReader.module.driver.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.example.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecommendBinderTest {

    /**
     * Read at construction, before a test changes them, so reset can restore or clear them.
     */
    private final String server = System.getProperty(HostConfig.KEY_SERVER);
    private final String user = System.getProperty(HostConfig.KEY_USER);

    @After
    public void reset() throws InterruptedException {
        restore(HostConfig.KEY_SERVER, server);
        restore(HostConfig.KEY_USER, user);
        System.clearProperty(HostConfig.KEY_SCREEN_DIRECTION);
        resetManager();
    }

    /**
     * The manager is a singleton: let the answers still on their way land, then forget the list,
     * the book, the view and the flags.
     */
    public static void resetManager() throws InterruptedException {
        // 30 rounds of 10 ms looper time plus a 10 ms real sleep give late replies about 300 ms to
        // land before the fields are cleared.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        RecommendBookManager manager = RecommendBookManager.getInstance();
        // mEntityList is written directly as a field, while the other state goes through setters.
        manager.mEntityList = null;
        manager.setRankBookDetailInfo(null);
        manager.setRecommendNullView();
        manager.setReadSign(false);
        manager.setRequestData(false);
        manager.setCurrentBookId(null);
    }

    @Test
    public void chapterEndRecommendationShowsTheNextBookOfTheChannel() throws Exception {
        ReaderHost host = host();
        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
        await(host, RecommendBinderTest::loaded);
        View card = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
        // 11001 is the book being read, so the male list's next book is shown
        List<String> texts = texts(card, new ArrayList<>());
        assertTrue(texts.toString(), texts.containsAll(List.of("章尾好书推荐", "剑起青云", "沈听雨",
                "仙侠·已完结·286万字", "12.8万在读", "第一章 断剑\n", "加入书架", "去阅读")));
        // The excerpt's two lines are one TextView's text joined by a newline.
        assertTrue(texts.toString(), texts.contains("雨后的山涧边，陈默捡到一柄锈迹斑斑的断剑。\n剑身忽然轻鸣，一缕青光没入他的眉心。"));
        // Chapter 1 on its last page with no next flip answers 1 once the book has loaded.
        assertEquals(1, host.binder.showRecBookPos(position(1, true, false)).getInt("param_ad_id"));

        find(card, "去阅读").performClick();
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        // Go-to-read opens book 11002, not the current 11001, and tags the intent with a from
        // extra.
        assertTrue(opened.getDataString(), opened.getDataString().endsWith("/zybk/book/read?bid=11002"));
        assertEquals("章尾推荐", opened.getStringExtra("from"));
    }

    @Test
    public void readSignPageOpensTheSignPage() throws Exception {
        ReaderHost host = host();
        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
        // Waits on the read-sign flag rather than the book, since this test needs the sign page.
        await(host, () -> RecommendBookManager.getInstance().getReadSign());
        // Chapter 2 on its last page answers 2, the sign page.
        assertEquals(2, host.binder.showRecBookPos(position(2, true, false)).getInt("param_ad_id"));
        ViewGroup sign = (ViewGroup) host.show(host.binder.getReadSignView(host.activity, host.handler, host.backCallable));

        // The sign view's first child takes the click.
        sign.getChildAt(0).performClick();
        Intent opened = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(URL.appendURLParam(URL.URL_FREE_MODE_SIGN_JUMP_DEFAULT), opened.getDataString());
        assertEquals("阅读打卡页", opened.getStringExtra("WebSource"));
        assertTrue(opened.getBooleanExtra("newActivity", false));
    }

    @Test
    public void needShowChapRecPositions() {
        BookBrowserBinder binder = new BookBrowserBinder();
        // first ten chapters: topics 1,3,5,9, books 2,4,8, entered or one page before
        assertEquals(1, binder.needShowChapRec(1, true, false, 120));
        // With a next flip the following chapter is checked: 2 leads into 3, a topic, and 7 leads
        // into 8, a book.
        assertEquals(1, binder.needShowChapRec(2, true, true, 120));
        assertEquals(2, binder.needShowChapRec(4, true, false, 120));
        assertEquals(2, binder.needShowChapRec(7, true, true, 120));
        assertEquals(-1, binder.needShowChapRec(6, true, false, 120));
        // lastPage false gives -1 even for chapter 1.
        assertEquals(-1, binder.needShowChapRec(1, false, false, 120));
        // the last 30 chapters: topics 25,20,...,1 and books 9,7,4 before the end
        assertEquals(1, binder.needShowChapRec(95, true, false, 120));
        assertEquals(2, binder.needShowChapRec(111, true, false, 120));
        assertEquals(2, binder.needShowChapRec(112, true, true, 120));
        assertEquals(-1, binder.needShowChapRec(97, true, false, 120));
        // in between: chapters ending in 9 are topics, multiples of 13 books
        assertEquals(1, binder.needShowChapRec(19, true, false, 120));
        assertEquals(1, binder.needShowChapRec(28, true, true, 120));
        assertEquals(2, binder.needShowChapRec(26, true, false, 120));
        assertEquals(2, binder.needShowChapRec(51, true, true, 120));
        assertEquals(-1, binder.needShowChapRec(30, true, false, 120));
    }

    @Test
    public void showRecBookPosAnswersOnlyWhatIsLoaded() throws Exception {
        ReaderHost host = host();
        // nothing loaded yet: neither the book (1) nor the sign page (2)
        assertEquals(-1, host.binder.showRecBookPos(position(1, true, false)).getInt("param_ad_id"));
        assertEquals(-1, host.binder.showRecBookPos(position(2, true, false)).getInt("param_ad_id"));
        System.setProperty(HostConfig.KEY_SCREEN_DIRECTION, "1");
        // With KEY_SCREEN_DIRECTION set to 1 the reply is null, not a bundle.
        assertNull(host.binder.showRecBookPos(position(1, true, false)));
        // Cleared at once so the rest of the test runs in the default direction.
        System.clearProperty(HostConfig.KEY_SCREEN_DIRECTION);

        // a user who signed today gets no sign page
        System.setProperty(HostConfig.KEY_USER, "signed-reader");
        // A request to the sign URL for this user gets a 200 from the server before the reload.
        HttpURLConnection sign = (HttpURLConnection) new java.net.URL(HostConfig.server() + "/zyfm/h5/sign?usr=signed-reader").openConnection();
        assertEquals(200, sign.getResponseCode());
        // The flag is forced true first, so the await can see the reload turn it false.
        RecommendBookManager.getInstance().setReadSign(true);
        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
        // Waits for the book and the cleared flag together, so neither check runs against a
        // half-finished load.
        await(host, () -> loaded() && !RecommendBookManager.getInstance().getReadSign());
        assertEquals(-1, host.binder.showRecBookPos(position(2, true, false)).getInt("param_ad_id"));
        assertEquals(1, host.binder.showRecBookPos(position(1, true, false)).getInt("param_ad_id"));
    }

    @Test
    public void unreachableServerOrAnEmptyReplyLeavesTheCardLoading() throws Exception {
        ReaderHost host = host();
        // Points the server at loopback port 1, where the request is expected to fail.
        System.setProperty(HostConfig.KEY_SERVER, "http://127.0.0.1:1");
        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
        View card = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
        // Ten rounds of host pumping and looper idling, about 2 s in all, give the failed request
        // time to come back.
        for (int i = 0; i < 10; i++) {
            host.pump(100);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(-1, host.binder.showRecBookPos(position(1, true, false)).getInt("param_ad_id"));
        assertTrue(texts(card, new ArrayList<>()).contains("正在加载中..."));

        // a server that answers the list with 200 and no body
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 takes a free port. The handler sends 200 with length -1, meaning no body, then
        // closes.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            System.setProperty(HostConfig.KEY_SERVER, "http://127.0.0.1:" + empty.getAddress().getPort());
            host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
            for (int i = 0; i < 10; i++) {
                host.pump(100);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            // Stopped in finally so the port is freed even if the pumping throws.
            empty.stop(0);
        }
        // Both failures leave the position at -1 and the card on its loading text.
        assertEquals(-1, host.binder.showRecBookPos(position(1, true, false)).getInt("param_ad_id"));
        assertTrue(texts(card, new ArrayList<>()).contains("正在加载中..."));
    }

    @Test
    public void addToShelfBeforeTheBookLoadsDoesNothing() throws Exception {
        ReaderHost host = host();
        View card = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
        // Tapping the add label before any load changes nothing: both the loading text and the add
        // label remain.
        find(card, "加入书架").performClick();
        host.pump(100);
        assertTrue(texts(card, new ArrayList<>()).containsAll(List.of("正在加载中...", "加入书架")));
    }

    public static ReaderHost host() throws Exception {
        // Every test here runs at 7420400, and the version is set before the host is built.
        ReaderHost.setVersion(7420400);
        return new ReaderHost();
    }

    /**
     * True only when the manager holds a detail whose first chapter is non-null; a detail alone
     * does not count.
     */
    public static boolean loaded() {
        return RecommendBookManager.getInstance().getRankBookDetailInfo() != null
                && RecommendBookManager.getInstance().getRankBookDetailInfo().getFirstChapter() != null;
    }

    /**
     * Builds the showRecBookPos bundle with 120 pages, matching the needShowChapRec examples.
     */
    private static Bundle position(int chapter, boolean lastPage, boolean nextFlip) {
        return ReaderHost.bundle("chapter_index", chapter, "page_count", 120, "is_chapter_last_page", lastPage,
                "is_next_flip", nextFlip);
    }

    /** Lets the requests answer and the delayed posts run until done() holds (at most 10 s). */
    public static void await(ReaderHost host, BooleanSupplier done) {
        // Each round is 50 ms of host pumping plus 50 ms of looper idling; 100 rounds make the 10
        // s bound, after which the assert fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            host.pump(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Appends every TextView's text in depth-first child order to the given list and returns that
     * same list.
     */
    public static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Matches the full text exactly, unlike a prefix search. Returns the first match depth-first,
     * or null.
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A null value means the property was unset at construction, so it is cleared rather than set.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
