package com.torbedor.iReader.bookbrowser.ui.widget;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.utils.WelfareMsgManager;

class ReadCoinCountDownView$7 implements View.OnClickListener {
    final ReadCoinCountDownView this$0;
    final WelfareMsgManager.WelfareMsgBean val$bean;

    ReadCoinCountDownView$7(ReadCoinCountDownView countDownView, WelfareMsgManager.WelfareMsgBean welfareMsgBean) {
        this.this$0 = countDownView;
        this.val$bean = welfareMsgBean;
    }

    public void onClick(View v) {
        // With no network, the popup and the welfare message are left as they are, so the user can
        // retry.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u7a0d\u540e\u91cd\u8bd5");
            return;
        }
        // Clearing and marking the message read happens before the login check, so it applies even
        // when the user is sent to log in.
        this.this$0.hideSingPop();
        WelfareMsgManager.clearWelfareMsg();
        WelfareMsgManager.reportHasReadMsg(this.val$bean);
        if (PluginRely.isLoginSuccess()) {
            if (this.this$0.onOpenHalfTaskH5Listener != null) {
                this.this$0.onOpenHalfTaskH5Listener.onOpen();
            }
            this.this$0.openHalfTaskH5();
            return;
        }
        // No callback is passed here, so nothing in this handler opens the H5 page after login.
        PluginRely.login((Activity) this.this$0.getContext());
    }
}
