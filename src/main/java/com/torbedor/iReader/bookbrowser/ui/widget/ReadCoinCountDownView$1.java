package com.torbedor.iReader.bookbrowser.ui.widget;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;

class ReadCoinCountDownView$1 implements View.OnClickListener {
    final ReadCoinCountDownView this$0;

    ReadCoinCountDownView$1(ReadCoinCountDownView countDownView) {
        this.this$0 = countDownView;
    }

    public void onClick(View v) {
        // A net type of -1 is treated as no network: show a toast only, and report no event.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
        } else if (PluginRely.isLoginSuccess()) {
            // The listener is optional; the half-task H5 page opens either way.
            if (this.this$0.onOpenHalfTaskH5Listener != null) {
                this.this$0.onOpenHalfTaskH5Listener.onOpen();
            }
            this.this$0.openHalfTaskH5();
            this.this$0.clickEvent("logon_yes");
        } else {
            // Reported before login starts, so it is recorded however login ends.
            this.this$0.clickEvent("logon_not");
            PluginRely.login((Activity) this.this$0.getContext(), new ReadCoinCountDownView$1$1(this));
        }
    }
}
