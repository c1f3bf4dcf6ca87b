/*
 * Runs a read-time reward loop as a process-wide singleton: it fetches an activity config, posts
 * reports, persists both beans in SPHelperTemp and drives a progress bar through a
 * ReadAwardCallback. The host calls onReadAwardAction, and responses come back through
 * ConfigHttpListener and ReportHttpListener into parseConfigResponse and parseReportResponse. A
 * successful first report starts recording, which StartRecordTask sets up on the UI thread;
 * ProgressHandler then fills the bar and calls checkReport each time it is full. configBean,
 * reportBean, reportIndex, timer, timerTask, handler and callback are package fields shared with
 * those helpers.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ChapterRewardConfigBean;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadAwardConfigBean;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadAwardReportBean;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAwardManager {
    /**
     * The messages ProgressHandler handles; StartRecordTask and ReadTimeTimerTask send them too.
     */
    static final int MSG_PROGRESS = 12360;
    static final int MSG_BOOK_CHECK = 12361;
    static final int MSG_REPORT_COMPLETE = 12362;
    /**
     * Preference keys: the config and report beans are stored as fastjson text, and the coin count
     * is stored as an int.
     */
    private static final String KEY_CONFIG = "read_award_config_key";
    private static final String KEY_REPORT = "read_award_report_key";
    private static final String KEY_TODAY_COUNT = "toady_gold_coin_count";

    String TAG = "ReadAwardManager";
    /**
     * Timer and task are set to null on stop because a cancelled java.util.Timer or TimerTask
     * cannot be scheduled again, so StartRecordTask and initTimers build new ones.
     */
    Timer timer;
    TimerTask timerTask;
    Handler handler = null;
    ReadAwardCallback callback = null;
    ReadAwardConfigBean configBean = null;
    ReadAwardReportBean reportBean = null;
    /**
     * Number of full bars since the last report. ProgressHandler raises it, while checkReport and
     * release reset it. It picks both the gift entry credited by addTodayGift and the gift_amount
     * sent by reportData.
     */
    int reportIndex = 0;
    private String bookId = "";
    private BroadcastReceiver networkReceiver;
    private boolean startRecord = false;
    /**
     * Read from storage once, when the singleton is built. addTodayGift raises it locally, and
     * each code-0 report save replaces it with the server's value.
     */
    int todayGoldCoinCount = SPHelperTemp.getInstance().getInt(KEY_TODAY_COUNT, 0);

    private ReadAwardManager() {

    }

    /**
     * Holder idiom: the instance is built when getInstance first loads this class, and the JVM's
     * class initialization runs that only once.
     */
    static class InstanceHolder {
        private static ReadAwardManager instance = new ReadAwardManager();
    }

    public static ReadAwardManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Forgets the config and the report both in memory and in storage, so the next getEntranceInfo
     * and reportReadAward start from fresh requests.
     */
    public void clear() {
        reportIndex = 0;
        configBean = null;
        saveConfigData(null);
        reportBean = null;
        saveReportData(null);
        LOG.I("clear_task", "22222");
    }

    /**
     * 获取入口信息请求
     *
     * @param fromNet 获取配置成功后是否立即上报
     */
    public void getEntranceInfo(boolean fromNet) {
        LOG.I("clear_task", "22222222222222");
        LOG.D(TAG, "start getConfig");
        if (configBean == null) {
            configBean = loadConfigData();
        }

        // A cached config is reused until needRequest says otherwise. The stored copy is removed
        // before a new request, although the in-memory configBean stays until a response replaces
        // it.
        if (configBean == null || configBean.needRequest()) {
            saveConfigData(null);
            String usr = Account.getInstance().getUserName();
            boolean isFreeMode = PluginRely.isCurrentFreeMode();
            Map<String, String> params = new HashMap<>();
            params.put("usr", usr);
            AppUtils.addSignParam(params);
            // By default both the read and the turn configs are requested. Turn is dropped once
            // the chapter reward end time, compared as an integer, is above a fixed lower bound
            // and no later than the current formatted timestamp.
            String values = "read,turn";
            ChapterRewardConfigBean chapterRewardConfigBean = ChapterRewardManager.getInstance().getChapterRewardConfigBean();
            if (chapterRewardConfigBean != null) {
                int currentTime = AppUtils.getIntValue(AppUtils.getFormatDate(DATE.getFixedTimeStamp()));
                int endTime = AppUtils.getIntValue(chapterRewardConfigBean.goldCoinEndTime);
                if (endTime > 20201103 && endTime <= currentTime) {
                    values = "read";
                }
            }
            params.put("type", values);
            String requestUrl = URL.URL_READ_AWARD_CONFIG + AppUtils.getUrledParamStr(params);
            requestUrl = URL.appendURLParam(requestUrl);
            // The user and free mode captured here, not those current when the response arrives,
            // are stamped on the saved config. fromNet travels on as isNet.
            ConfigHttpListener httpListener = new ConfigHttpListener(this, usr, isFreeMode, fromNet);
            LOG.D(TAG, "request url = " + requestUrl);
            try {
                PluginRely.getUrlString(false, requestUrl, httpListener, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上报请求
     */
    public void reportReadAward() {
        LOG.D(TAG, AppUtils.getStackTraceString("reportReadAward"));
        if (configBean == null) {
            configBean = loadConfigData();
        }
        // Code 53002 is the marker that parseConfigResponse saves when the server answers with
        // that code. With that marker, or with no config at all, nothing is reported.
        if (configBean != null && configBean.getCode() != 53002) {
            if (reportBean == null) {
                reportBean = loadReportData();
            }
            // With no report yet, the first report needs a code-0 config whose maxTaskTime sorts
            // after "0" as a string. For example, "30" goes on, while "0" gives compareTo 0 and
            // returns.
            if (reportBean == null && configBean != null) {
                if (configBean.getCode() != 0 || configBean.getMaxTaskTime() == null
                        || configBean.getMaxTaskTime().compareTo("0") <= 0) {
                    return;
                }
                reportData(configBean);
            } else if (reportBean != null && configBean != null && reportBean.needRequest()) {
                reportData(reportBean);
            } else if (reportBean != null && configBean != null && !reportBean.needRequest()) {
                startRecordTime();
            }
        } else {
            LOG.D(TAG, "config is null or not`t config");
        }
    }

    /**
     * The body is either the config (first report, gift_amount "0") or the last report bean.
     * timeUnit is sent as time_gap, and giftAmount as gift_amount.
     */
    private void reportData(Object body) {
        LOG.D(TAG, AppUtils.getStackTraceString("reportReadAwardData"));
        if (body == null) {
            return;
        }
        LOG.D(TAG, "report index = " + reportIndex);

        String requestUrl = URL.URL_READ_AWARD_REPORT;
        String act_id = "";
        String timeUnit = "";
        String giftAmount = "";
        boolean is_first_request = false;
        // A config body marks the first report of a cycle. ReportHttpListener is told so, and on
        // success recording starts instead of the completion check running.
        if (body instanceof ReadAwardConfigBean) {
            is_first_request = true;
            act_id = String.valueOf(((ReadAwardConfigBean) body).getActId());
            timeUnit = ((ReadAwardConfigBean) body).getTimeUnit();
            LOG.D(TAG, "first report");
            giftAmount = "0";
        } else if (body instanceof ReadAwardReportBean) {
            act_id = String.valueOf(((ReadAwardReportBean) body).getAct_id());
            timeUnit = String.valueOf(((ReadAwardReportBean) body).getTime_gap());
            // Worked case: reportIndex 3 with a two-entry gift list sends gift_amount "2", so the
            // amount is the count of bars capped at the list size. reportIndex 0 falls to the else
            // branch.
            if (((ReadAwardReportBean) body).getGift_amount_list() != null
                    && ((ReadAwardReportBean) body).getGift_amount_list().size() > 0 && reportIndex - 1 >= 0) {
                List<ReadAwardReportBean.GiftAmount> gift_amount_list = ((ReadAwardReportBean) body).getGift_amount_list();
                int index = Math.min(reportIndex, gift_amount_list.size());
                giftAmount = String.valueOf(index);
                LOG.D(TAG, "report data");
            } else {
                // With no gift to claim, a report bean that isValid is not sent again. An invalid
                // one is replaced by a first report built from the config, or keeps the report
                // bean's act_id and time_gap if no config is loaded.
                boolean valid = ((ReadAwardReportBean) body).isValid();
                if (valid) {
                    LOG.D(TAG, "avoid report");
                    return;
                }
                if (configBean != null) {
                    act_id = String.valueOf(configBean.getActId());
                    timeUnit = configBean.getTimeUnit();
                    giftAmount = "0";
                    LOG.D(TAG, "report data isValid is false");
                    is_first_request = true;
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("user_name", Account.getInstance().getUserName());
        params.put("act_id", act_id);
        // client_ts is wall-clock milliseconds. The params, after addSignParam, are sent as the
        // POST body, while only appendURLParam changes the URL.
        params.put("client_ts", String.valueOf(System.currentTimeMillis()));
        params.put("time_gap", timeUnit);
        params.put("app_id", PluginRely.getAppId());
        params.put("pluginVersion", String.valueOf(24));
        params.put("gift_amount", giftAmount);
        LOG.D(TAG, "report giftAmount = " + giftAmount);
        AppUtils.addSignParam(params);
        ReportHttpListener httpListener = new ReportHttpListener(this, is_first_request);
        requestUrl = URL.appendURLParam(requestUrl);
        LOG.D(TAG, "request url = " + requestUrl);
        try {
            PluginRely.postUrlString(false, requestUrl, httpListener, null,
                    AppUtils.getUrledParamStr(params), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty string body is parsed. Malformed JSON is printed and ignored, and codes
     * other than 0 and 53002 change nothing.
     */
    final void parseConfigResponse(Object data, String userName, boolean isFreeMode, boolean isNet) {
        if (data != null && data instanceof String && !TextUtils.isEmpty((String) data)) {
            try {
                JSONObject jsonObject = new JSONObject((String) data);
                if (jsonObject != null) {
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");//为0时获取活动id和上传时间间隔
                        if (code == 0) {
                            if (jsonObject.has("body")) {
                                JSONObject body = jsonObject.getJSONObject("body");
                                if (body.has("read")) {
                                    // configBean takes whatever fastjson returns, including null.
                                    // Only a non-null bean is stamped with time, code, user and
                                    // mode, then persisted, and when isNet is set it is followed
                                    // by reportReadAward.
                                    configBean = JSON.parseObject(body.getString("read"), ReadAwardConfigBean.class);
                                    if (configBean != null) {
                                        configBean.setTime(System.currentTimeMillis());
                                        configBean.setCode(code);
                                        configBean.setUsr(userName);
                                        configBean.setFree(isFreeMode);
                                        saveConfigData(configBean);
                                        if (isNet) {
                                            reportReadAward();
                                        }
                                    }

                                }
                                // The turn part is handed to ChapterRewardManager. Its end time is
                                // what getEntranceInfo later checks to stop asking for turn.
                                if (body.has("turn")) {
                                    ChapterRewardConfigBean chapterRewardConfigBean = JSON.parseObject(body.getString("turn"), ChapterRewardConfigBean.class);
                                    if (chapterRewardConfigBean != null) {
                                        ChapterRewardManager.getInstance().setChapterRewardConfigBean(chapterRewardConfigBean);
                                    }
                                }

                            }
                        } else if (code == 53002) {//活动不存在
                            // An empty config carrying code 53002 is cached, so reportReadAward
                            // and StartRecordTask treat the activity as absent until the config is
                            // requested again.
                            configBean = new ReadAwardConfigBean();
                            configBean.setTime(System.currentTimeMillis());
                            configBean.setCode(code);
                            configBean.setUsr(userName);
                            configBean.setFree(isFreeMode);
                            saveConfigData(configBean);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * is_first_request comes from reportData through ReportHttpListener.
     */
    final void parseReportResponse(boolean is_first_request, Object data) {
        if (data != null && data instanceof String && !TextUtils.isEmpty((String) data)) {
            try {
                JSONObject jsonObject = new JSONObject((String) data);
                if (jsonObject != null) {
                    if (jsonObject.has("code")) {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            if (jsonObject.has("body")) {
                                reportBean = JSON.parseObject(jsonObject.getString("body"), ReadAwardReportBean.class);

                                if (reportBean != null) {
                                    reportBean.setCode(code);
                                    reportBean.setFree(PluginRely.isCurrentFreeMode());
                                    reportBean.setTime(System.currentTimeMillis());
                                    reportBean.setUsr(Account.getInstance().getUserName());
                                    saveReportData(reportBean);
                                    // A first report starts recording. A later report only runs
                                    // scheduleReportCheck, so recording is not restarted here.
                                    if (is_first_request) {
                                        startRecordTime();
                                    } else {
                                        scheduleReportCheck(reportBean);
                                    }
                                }

                            }
                        } else if (code == 30001) {
                            LOG.D(TAG, "签名失败");
                        } else if (code == 30002) {
                            LOG.D(TAG, "上报时间间隔不足指定时间");
                        } else if (code == 30003) {
                            LOG.D(TAG, "上报信息重复");
                        } else if (code == 30004) {
                            LOG.D(TAG, "活动已结束");
                            // Codes 30004 and 30005 are saved as placeholder reports with no
                            // server body, which StartRecordTask reads as an ended activity. The
                            // other error codes are only logged and keep the previous report.
                            ReadAwardReportBean readAwardReportBean = new ReadAwardReportBean();
                            readAwardReportBean.setCode(code);
                            readAwardReportBean.setFree(PluginRely.isCurrentFreeMode());
                            readAwardReportBean.setTime(System.currentTimeMillis());
                            readAwardReportBean.setUsr(Account.getInstance().getUserName());
                            saveReportData(readAwardReportBean);
                            stopRecordTime();
                        } else if (code == 30005) {
                            LOG.D(TAG, "用户本日上报超限");
                            ReadAwardReportBean readAwardReportBean = new ReadAwardReportBean();
                            readAwardReportBean.setCode(code);
                            readAwardReportBean.setFree(PluginRely.isCurrentFreeMode());
                            readAwardReportBean.setTime(System.currentTimeMillis());
                            readAwardReportBean.setUsr(Account.getInstance().getUserName());
                            saveReportData(readAwardReportBean);
                            stopRecordTime();
                        } else if (code == 30006) {
                            LOG.D(TAG, "请求礼品数量超限");
                        } else if (code == 30007) {
                            LOG.D(TAG, "时间间隔错误");
                        } else if (code == 30008) {
                            LOG.D(TAG, "两次上报时间太近");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleReportCheck(ReadAwardReportBean reportBean) {
        if (isReportComplete() && handler != null) {
            // Two seconds later MSG_REPORT_COMPLETE makes ProgressHandler stop recording, hide the
            // view and fill the bar.
            handler.sendEmptyMessageDelayed(MSG_REPORT_COMPLETE, 2000);
        }
    }

    final boolean isReportComplete() {
        // Uses exact equality, whereas StartRecordTask and resetProgressByErrCode test the same
        // two totals with <=.
        return reportBean != null && reportBean.getAct_total_sec() == reportBean.getAct_user_total_sec();
    }

    private void saveConfigData(ReadAwardConfigBean configBean) {
        if (configBean != null) {
            String value = JSON.toJSONString(configBean);
            LOG.D(TAG, "saveConfigData code = " + configBean.getCode() + " ; value = " + value);
            SPHelperTemp.getInstance().setString(KEY_CONFIG, value);
        } else {
            SPHelperTemp.getInstance().remove(KEY_CONFIG);
        }
    }

    private ReadAwardConfigBean loadConfigData() {
        String result = SPHelperTemp.getInstance().getString(KEY_CONFIG, "");
        if (!TextUtils.isEmpty(result)) {
            return JSON.parseObject(result, ReadAwardConfigBean.class);
        }
        return null;
    }

    private void saveReportData(ReadAwardReportBean reportBean) {
        if (reportBean != null) {
            // Only code-0 reports carry the server's coin count. Placeholders keep the local
            // total, which is written back on every save.
            if (reportBean.getCode() == 0) {
                todayGoldCoinCount = reportBean.todayGoldCoinCount;
            }
            SPHelperTemp.getInstance().setInt(KEY_TODAY_COUNT, todayGoldCoinCount);
            String value = JSON.toJSONString(reportBean);
            LOG.D(TAG, "saveReportData code = " + reportBean.getCode() + " ; value = " + value);
            SPHelperTemp.getInstance().setString(KEY_REPORT, value);
        } else {
            SPHelperTemp.getInstance().remove(KEY_REPORT);
        }
    }

    private ReadAwardReportBean loadReportData() {
        String result = SPHelperTemp.getInstance().getString(KEY_REPORT, "");
        if (!TextUtils.isEmpty(result)) {
            return JSON.parseObject(result, ReadAwardReportBean.class);
        }
        return null;
    }

    public void startRecordTime() {
        // Recording is skipped for a band of host versions checked by AppUtils, and it also needs
        // a network and a callback. The setup runs on the current activity's UI thread and does
        // not run if no activity is current.
        if (AppUtils.isVersionAbove7410500() && !AppUtils.isVersionAbove7420400()) {
            return;
        }
        LOG.D(TAG, AppUtils.getStackTraceString("startRecordTime"));
        if (PluginRely.getNetType() == -1 || callback == null) {
            LOG.D(TAG, "startRecordTime net error");
            return;
        }
        Activity currActivity = PluginRely.getCurrActivity();
        if (currActivity != null) {
            currActivity.runOnUiThread(new StartRecordTask(this));
        }
    }

    public void resetProgressByErrCode() {
        int progress = 0;
        if (reportBean != null) {
            // Progress is read from getMaxProgress before setMaxProgress applies time_gap, so a
            // full bar uses the previous max. Any other case, including 30004, leaves progress at
            // 0.
            if (reportBean.getCode() == 30005 || reportBean.getAct_total_sec() <= reportBean.getAct_user_total_sec()) {
                progress = getMaxProgress();
            } else if (reportBean.getCode() == 30004) {

            }
            setMaxProgress(reportBean.time_gap);
        }
        setProgress(progress);
    }

    /**
     * Can be called repeatedly: it cancels and drops the timer and task, removes all three pending
     * messages and clears the recording flag.
     */
    public void stopRecordTime() {
        LOG.D(TAG, AppUtils.getStackTraceString("stopRecordTime"));
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (handler != null) {
            handler.removeMessages(MSG_PROGRESS);
            handler.removeMessages(MSG_BOOK_CHECK);
            handler.removeMessages(MSG_REPORT_COMPLETE);
        }
        setStartRecord(false);
    }

    public boolean isStartRecord() {
        return startRecord;
    }

    void setStartRecord(boolean startRecord) {
        this.startRecord = startRecord;
    }

    /**
     * Called from StartRecordTask on the UI thread, so the handler binds to the main looper. It is
     * created once and kept until release drops it, and a fresh ReadTimeTimerTask replaces one
     * cleared by stopRecordTime.
     */
    final void initTimers() {
        if (handler == null) {
            if (!isMainThread()) {
                Looper.prepare();
            }
            handler = new ProgressHandler(this);
            if (!isMainThread()) {
                Looper.loop();
            }
        }
        if (timerTask == null) {
            timerTask = new ReadTimeTimerTask(this);
        }
    }

    public void setIReadAwardCallBack(ReadAwardCallback callback) {
        this.callback = callback;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        LOG.D(TAG, AppUtils.getStackTraceString("setBookId = " + bookId));
        this.bookId = bookId;
    }

    public boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    final boolean isBookIdEmpty() {
        // Both an empty id and "0" count as no book, and StartRecordTask then does not record.
        return TextUtils.isEmpty(bookId) || ("0").equals(bookId);
    }

    /**
     * isExit 1 is release's final report, isExit 2 (action 9) also resets reportIndex, and 0 comes
     * from ProgressHandler each time a bar fills. Nothing runs without a code-0 report bean, so
     * placeholders block it.
     */
    public void checkReport(int isExit) {
        if (reportBean == null || reportBean.getCode() != 0) {
            return;
        }
        if (isExit == 1) {
            reportData(reportBean);
            stopRecordTime();
            LOG.D(TAG, "checkReport isExit " + isExit);
        } else if (isExit == 2) {
            reportData(reportBean);
            stopRecordTime();
            reportIndex = 0;
        } else {
            addTodayGift();
            int timeUnit = reportBean.getTime_gap();
            int remainTime = reportBean.getAct_total_sec() - reportBean.getAct_user_total_sec();
            LOG.D(TAG, "checkReport111 isExit " + isExit + "; index = " + reportIndex + " ;timeUnit = " + timeUnit + " ; remainTime = " + remainTime);
            // Worked case: time_gap 30, remainTime 100 and reportIndex 4 give 120 >= 100, so the
            // last report is sent and recording stops. At reportIndex 3, 90 < 100, so only the
            // gift-list check runs.
            if ((remainTime > 0 && timeUnit > 0 && timeUnit * reportIndex >= remainTime)) {
                reportData(reportBean);
                stopRecordTime();
                reportIndex = 0;
                LOG.D(TAG, "checkReport 222");
            } else if (reportIndex > 0 && reportBean.getGift_amount_list() != null
                    && reportIndex == reportBean.getGift_amount_list().size()) {
                reportData(reportBean);
                reportIndex = 0;
                LOG.D(TAG, "checkReport 333");
            }
        }
    }

    void showProgressView(int todayGoldCoinCount) {
        if (callback != null) {
            callback.showView(todayGoldCoinCount);
        }
    }

    final void hideView() {
        if (callback != null) {
            callback.hideView();
        }
    }

    /**
     * Credits the gift entry at reportIndex - 1 for the bar just filled: reportIndex 2 adds entry
     * 1's value to the local total and plays the award animation. Past the list, nothing is
     * credited, and a non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    private void addTodayGift() {
        if (reportBean != null && reportBean.getGift_amount_list() != null && reportIndex > 0) {
            List<ReadAwardReportBean.GiftAmount> gift_amount_list = reportBean.getGift_amount_list();
            if (reportIndex - 1 < gift_amount_list.size()) {
                int gold = Integer.parseInt(gift_amount_list.get(reportIndex - 1).getValue());
                todayGoldCoinCount = todayGoldCoinCount + gold;
                startAwardAnim(gold);
            }
        }
    }

    private void startAwardAnim(int gold) {
        if (callback != null) {
            callback.startAwardAnim(gold);
        }
    }

    /**
     * Progress wrappers: with no callback the setters do nothing and the getters return 0.
     */
    final void setMaxProgress(int max) {
        if (callback != null) {
            callback.setMaxProgress(max);
        }
    }

    final int getMaxProgress() {
        if (callback != null) {
            return callback.getMaxProgress();
        }
        return 0;
    }

    final void setProgress(int progress) {
        if (callback != null) {
            callback.setProgress(progress);
        }
    }

    final int getProgress() {
        if (callback != null) {
            return callback.getProgress();
        }
        return 0;
    }

    /**
     * Sends the final report before the callback is dropped, then clears the book id and index.
     * The handler is set to null so that initTimers builds a new one next time.
     */
    private void release() {
        checkReport(1);
        if (callback != null) {
            callback.release();
            callback = null;
        }
        reportIndex = 0;
        setBookId("");
        handler = null;
    }

    /**
     * Single entry point for the host, keyed by action number. data is read only for action 5 (a
     * book id string) and action 7 (a callback; anything else detaches).
     */
    public void onReadAwardAction(int action, Object data) {
        switch (action) {
            case 0:
                getEntranceInfo(false);
                break;
            case 1:
                reportReadAward();
                break;
            case 2:
                startRecordTime();
                break;
            case 3:
                stopRecordTime();
                break;
            case 4:
                release();
                break;
            case 5:
                if (data != null && data instanceof String) {
                    setBookId((String) data);
                }
                break;
            case 6:
                // Each action 6 pushes MSG_BOOK_CHECK another 60 seconds away; if it fires,
                // ProgressHandler stops recording unless the callback is playing. With no handler
                // yet, nothing happens.
                if (handler != null) {
                    handler.removeMessages(MSG_BOOK_CHECK);
                    if (!isBookIdEmpty()) {
                        handler.sendEmptyMessageDelayed(MSG_BOOK_CHECK, 1000 * 60);
                        if (!isStartRecord()) {
                            startRecordTime();
                        }
                    }
                }
                break;
            case 7:
                // Attaching a callback also registers the connectivity receiver, and detaching
                // unregisters it.
                if (data instanceof ReadAwardCallback) {
                    setIReadAwardCallBack((ReadAwardCallback) data);
                    registerNetworkReceiver();
                } else {
                    setIReadAwardCallBack(null);
                    unregisterNetworkReceiver();
                }
                break;
            case 8:
                checkConfigNull();
                break;
            case 9:
                checkReport(2);
                break;
            default:
                break;
        }
    }

    private void registerNetworkReceiver() {
        Context context = PluginRely.getAppContext();
        // Registers at most once on the application context, guarded by networkReceiver being
        // null.
        if (context != null && networkReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetChangeReceiver(this);
            context.registerReceiver(networkReceiver, intentFilter);
        }
    }

    private void unregisterNetworkReceiver() {
        Context context = PluginRely.getAppContext();
        if (context != null && networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
        // The field is cleared even without a context, so a later register can run.
        networkReceiver = null;
    }

    private void checkConfigNull() {
        if (configBean == null) {
        }
    }

    public interface ReadAwardCallback {
        void showView(int totalTime);

        void hideView();

        void setProgress(int progress);

        void setMaxProgress(int maxProgress);

        int getProgress();

        int getMaxProgress();

        void release();

        boolean isPlaying();

        void showTips(String msg);

        void startAwardAnim(int totalTime);

        void stopAwardAnim();

        void uploadReadTime();

    }
}
