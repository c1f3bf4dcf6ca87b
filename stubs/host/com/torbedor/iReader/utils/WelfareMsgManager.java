// Stand-in for the host app's welfare message store: the host keeps the last welfare message it
// received (how many coins the reading tasks have waiting) until the plug-in clears it, and
// remembers which messages were reported as read.
package com.torbedor.iReader.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WelfareMsgManager {

    private static WelfareMsgBean sMsg;
    private static final List<WelfareMsgBean> sReadMsgs = new ArrayList<>();

    private WelfareMsgManager() {
    }

    /** The host received a welfare message: readTaskAmount coins are waiting for the reader. */
    public static synchronized void setWelfareMsg(int readTaskAmount) {
        sMsg = new WelfareMsgBean(readTaskAmount);
    }

    /** The pending message when it has coins waiting, else null. */
    public static synchronized WelfareMsgBean checkWelfareMsg() {
        if (sMsg == null || sMsg.readTaskAmount <= 0) {
            return null;
        }
        return sMsg;
    }

    /** The pending message, or null. */
    public static synchronized WelfareMsgBean getWelfareMsgBean() {
        return sMsg;
    }

    /** Drops the pending message. */
    public static synchronized void clearWelfareMsg() {
        sMsg = null;
    }

    /** The reader has seen bean: it is recorded as read. */
    public static synchronized void reportHasReadMsg(WelfareMsgBean bean) {
        if (bean != null) {
            sReadMsgs.add(bean);
        }
    }

    /** The messages reported as read, oldest first. */
    public static synchronized List<WelfareMsgBean> getReadMsgs() {
        return Collections.unmodifiableList(new ArrayList<>(sReadMsgs));
    }

    public static class WelfareMsgBean {

        /** Coins the reading tasks have waiting. */
        public int readTaskAmount;

        public WelfareMsgBean(int readTaskAmount) {
            this.readTaskAmount = readTaskAmount;
        }

        @Override
        public String toString() {
            return "WelfareMsgBean{readTaskAmount=" + readTaskAmount + "}";
        }
    }
}
