/*
 * Robolectric checks of the chapter-end recommendation card when channel property 1 is set and the
 * current book, 99, is outside the list. They cover the card's titles, the change-next rotation, a
 * set first chapter and adding to the shelf. showCard loads the list through RecommendBinderTest's
 * shared helpers before building the card. reset clears the channel and the singleton
 * RecommendBookManager so the next test starts empty.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import static com.torbedor.iReader.module.driver.ui.RecommendBinderTest.await;
import static com.torbedor.iReader.module.driver.ui.RecommendBinderTest.find;
import static com.torbedor.iReader.module.driver.ui.RecommendBinderTest.host;
import static com.torbedor.iReader.module.driver.ui.RecommendBinderTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.example.ReaderHost;
import com.torbedor.iReader.module.driver.ui.RecommendBinderTest;
import com.torbedor.iReader.plugin.PluginRely;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecommendBookViewTest {

    private ReaderHost host;
    private View card;

    /** The female list (12001, 12002) for a reader of a book outside it. */
    @Before
    public void showCard() throws Exception {
        System.setProperty(ChannelManager.PROPERTY_CHANNEL, "1");
        host = host();
        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 99));
        // Waits until the manager holds a detail with a first chapter, because a card built
        // earlier would still show its loading text.
        await(host, RecommendBinderTest::loaded);
        card = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
    }

    @After
    public void reset() throws InterruptedException {
        System.clearProperty(ChannelManager.PROPERTY_CHANNEL);
        RecommendBinderTest.resetManager();
    }

    @Test
    public void changeNextRotatesThroughTheList() {
        // The list's first title is on the card before any click, and each change-next click moves
        // one title on.
        assertTrue(texts(card, new ArrayList<>()).contains("春风十里不如你"));
        card.findViewById(R.id.recommend_change_next).performClick();
        await(host, () -> texts(card, new ArrayList<>()).contains("长安月下"));
        // past the end of the list it starts again
        card.findViewById(R.id.recommend_change_next).performClick();
        await(host, () -> texts(card, new ArrayList<>()).contains("春风十里不如你"));
    }

    @Test
    public void firstChapterOfOnlyItsTitle() {
        // Sets the chapter on the manager's shared detail object, so a card built afterwards shows
        // the new text with its trailing newline.
        RecommendBookManager.getInstance().getRankBookDetailInfo().setFirstChapter("第一章 初见\n");
        View again = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
        assertTrue(texts(again, new ArrayList<>()).contains("第一章 初见\n"));
    }

    @Test
    public void addToShelf() throws Exception {
        // The button is found by its exact label. await then lets the shelf write finish before
        // the label changes.
        find(card, "加入书架").performClick();
        await(host, () -> texts(card, new ArrayList<>()).contains("已在书架"));
        assertEquals("成功加入书架", ShadowToast.getTextOfLatestToast());
        // Book 12001, the list's first entry, is now in the shelf, so a newly built card already
        // shows the in-shelf label.
        assertTrue(PluginRely.isExistInBookshelf(12001));
        // a later card of the same book says so at once
        View again = host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable));
        assertTrue(texts(again, new ArrayList<>()).contains("已在书架"));
    }
}
