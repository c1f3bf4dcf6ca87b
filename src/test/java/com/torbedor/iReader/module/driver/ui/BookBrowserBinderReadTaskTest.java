/*
 * Checks the coin widget at host version 7410500, with 3 reading minutes set. After action 6 is
 * sent, the read-task command reports a 5-minute, 10-coin task, and the widget shows that coin
 * amount and a progress matching the minutes read. tearDown restores every property from the copy
 * taken at construction.
 */
package com.torbedor.iReader.module.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.read.coin.ReadTimeManagerTest;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView74105;
import com.torbedor.iReader.example.ReaderHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class BookBrowserBinderReadTaskTest {

    /**
     * Cloned when the instance is built, so the reading minutes and version set in the test are
     * undone afterwards.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void tearDown() throws Exception {
        ReadTimeManagerTest.restore(saved);
    }

    @Test
    public void band7410500FillsThePillTowardTheNextReadingTask() throws Exception {
        ReadTimeManagerTest.freshManager();
        ReaderHost.setVersion(7410500);
        System.setProperty(HostConfig.KEY_READ_MINUTES, "3");
        ReaderHost host = new ReaderHost();
        ReadCoinCountDownView74105 view = (ReadCoinCountDownView74105) host.show(host.binder.getCoinCountDownView(
                host.activity, host.handler, ReaderHost.bundle("param_book_id", "11001", "param_book_name", "星河远征"),
                host.backCallable));
        // Pumps 500 ms so the view's posted setup work runs before the award action is sent.
        host.pump(500);
        host.command("command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6);

        Bundle task = host.command("command_read_task_info");
        // The reply carries the task's minutes and coins as ints under param_cur_task_time and
        // param_cur_task_coin.
        assertEquals(5, task.getInt("param_cur_task_time"));
        assertEquals(10, task.getInt("param_cur_task_coin"));
        assertEquals("10币", ((TextView) view.findViewById(R.id.id_award_text)).getText().toString());
        // 3 of the 5 minutes toward the task, plus the seconds of the current minute
        assertTrue(view.getProgress() >= 6000 && view.getProgress() < 6400);
    }
}
