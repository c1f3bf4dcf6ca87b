// Stand-in for the reader app: the host example that starts the plug-in. It runs under Robolectric
// (the Android host) as one JUnit class, so that Maven starts it:
//   mvn test -Dtest=HostExample -Dhost.version=7420400
// It prints what each call returned and saves the reading page as target/example/page-VERSION.png
// (and a dialog the plug-in shows, such as the chapter-read reward, as dialog-VERSION.png).
package com.torbedor.iReader.example;

import android.os.Bundle;

import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.module.idriver.ad.IPluginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HostExample {

    @Test
    public void start() throws Exception {
        ReaderHost.setVersion(HostConfig.version());
        ReaderHost host = new ReaderHost();
        print("host version", HostConfig.version());
        print("binder", host.binder.getClass().getName());

        // the views the reading page embeds
        print("getMessageView", host.show(host.binder.getMessageView(host.activity, host.handler)));
        print("getCoinCountDownView", host.show(host.binder.getCoinCountDownView(host.activity, host.handler,
                ReaderHost.bundle("param_book_id", "11001", "param_book_name", "星河远征"), host.backCallable)));
        print("command_readawardmanager_request_entranceinfo", host.command("command_readawardmanager_request_entranceinfo",
                "param_is_requestreportdata", true));
        host.pump(3000);
        print("command_readawardmanager_onreadawardaction 6 (the reader is active)", host.command(
                "command_readawardmanager_onreadawardaction", "param_onreadawardaction", 6));
        host.pump(3000);
        IPluginView rewardView = host.binder.getChapterRewardView(host.activity, host.handler, new Bundle(), host.backCallable);
        print("getChapterRewardView", host.show(rewardView));
        print("chapter reward view: command_chapterreward_info", rewardView.transact(ReaderHost.bundle(
                "transact_command", "command_chapterreward_info", "param_chapterreward_count", 3,
                "param_chapterreward_status", 1), host.backCallable));

        // the reader's calls as it shows a message and turns pages
        host.binder.showMessageView(ReaderHost.bundle("text", "充值立享8折优惠", "type", "cashier", "url", "/zyfm/h5/cashier",
                "textColor", 0xFF2E2E2E, "action", "show", "bookName", "星河远征", "bookId", "11001", "adItemId", "1",
                "isShow", 1, "performAnim", true, "isCartoon", false));
        host.pump(300);
        print("showMessageView", "done");
        print("command_readawardmanager_isstartrecord", host.command("command_readawardmanager_isstartrecord"));
        print("command_read_task_info", host.command("command_read_task_info"));
        print("command_chapterrewardmanager_isinrewardtime", host.command("command_chapterrewardmanager_isinrewardtime"));
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        for (int chapter = 1; chapter <= 3; chapter++) {
            host.command("command_chapterrewardmanager_setchapterread", "param_format_date", today,
                    "param_chapter_id", chapter, "param_book_id", "11001", "param_book_name", "星河远征");
        }
        host.pump(1500);
        print("command_chapterrewardmanager_setchapterread x3, isshowing",
                host.command("command_chapterrewardmanager_isshowing"));

        host.binder.initNewRecBookData(ReaderHost.bundle("book_id", 11001));
        host.pump(1500);
        print("getChapterRecommendView", host.show(host.binder.getChapterRecommendView(host.activity, host.handler, host.backCallable)));
        print("showRecBookPos(chapter 2, last page)", host.binder.showRecBookPos(ReaderHost.bundle("chapter_index", 2,
                "page_count", 120, "is_chapter_last_page", true, "is_next_flip", false)));
        print("showRecBookPos(chapter 1, last page)", host.binder.showRecBookPos(ReaderHost.bundle("chapter_index", 1,
                "page_count", 120, "is_chapter_last_page", true, "is_next_flip", false)));
        host.binder.updateRecViewData();
        host.pump(1500);
        print("updateRecViewData", "done");
        print("getReadSignView", host.show(host.binder.getReadSignView(host.activity, host.handler, host.backCallable)));

        print("replies to the host", host.replies);
        File png = new File("target/example/page-" + HostConfig.version() + ".png");
        png.getParentFile().mkdirs();
        host.savePng(png.getPath(), 1080);
        print("page saved", png.getAbsolutePath());
        File dialog = new File("target/example/dialog-" + HostConfig.version() + ".png");
        if (host.saveDialogPng(dialog.getPath())) {
            print("dialog saved", dialog.getAbsolutePath());
        }
    }

    private static void print(String call, Object result) {
        System.out.println("[host] " + call + " -> " + result);
    }
}
