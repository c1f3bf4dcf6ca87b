/*
 * Tracks today's reading minutes against a server-supplied list of timed coin tasks, and drives a
 * reader progress bar and a reward toast through a ReadAwardCallback. onReadAwardAction is the
 * entry point: it sets the book id, refreshes progress, installs or clears the callback
 * (refetching tasks when the day changes), or asks the callback to upload reading time.
 * updateReadProgress reads minutes from PluginRely, picks the current task, computes progress and
 * pushes it to the callback. When the minute total lands exactly on a task's end, an upload is
 * requested and a refetch with that task id follows two seconds later; the refetch result can show
 * a reward toast. Response parsing, the retry and toast dismissal all run as runnables on one
 * main-looper handler, which onDetachedFromWindow clears.
 */
package com.torbedor.iReader.bookbrowser.read.coin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadTimeTaskBean;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.ReadTimeBean;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadTimeManager {

    /**
     * Holder idiom: the instance is created the first time getInstance touches SingletonHolder,
     * and class initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static ReadTimeManager instance = new ReadTimeManager();
    }

    public static ReadTimeManager getInstance() {
        return SingletonHolder.instance;
    }


    String logTag = "ReadTimeManager";


    /**
     * Appended to URL_BASE_PHP; it ends in '?' so the signed parameter string can follow directly.
     */
    private String readTaskUrlPath = "/zycp/task/read?"; //阅读任务数据地址

    /**
     * Replaced wholesale by each successful parse in handleReadTaskResponse, even with an empty
     * list. While it is null, getCurReadTimeTaskBean takes its refetch branch.
     */
    private List<ReadTimeTaskBean> taskList; //阅读礼包列表

    /**
     * Receives progress, amounts, tips and upload requests. It is set through onReadAwardAction
     * type 7 and cleared by onDetachedFromWindow.
     */
    ReadAwardManager.ReadAwardCallback awardCallBack = null;

    private String bookId = "";  //书籍id

    public ReadTimeTaskBean getCurReadTimeTaskBean() {
        return curTask;
    }

    /**
     * Written only in getCurReadTimeTaskBean. onProgressReached reads it before that method
     * reassigns it, so it holds the task chosen on the previous update.
     */
    private ReadTimeTaskBean curTask; //当前应该进度条所处的阶段

    /**
     * Written only in updateReadProgress, as today's minutes plus the current session's minutes.
     */
    private int totalReadTime; //当前阅读分钟,上一次阅读分钟和今天的阅读分钟信息的总和(单位/分钟)

    /**
     * Starting at -1 makes the first updateReadProgress see a change and stamp segmentStartTime.
     */
    private int lastTotalReadTime = -1;  // 最后一次返回的阅读记录值


    /**
     * Built on the main looper, so response parsing, retries and toast dismissal all run on the UI
     * thread. onDetachedFromWindow empties its queue but keeps the object for reuse.
     */
    Handler handler = new ManagerHandler(this, Looper.getMainLooper());

    /**
     * Wall-clock milliseconds of the last task request. While no task list exists,
     * getCurReadTimeTaskBean uses it to allow at most one refetch per three minutes.
     */
    private long lastRequestTime;

    /**
     * Restamped whenever the minute total changes; getElapsedSeconds measures from here on DATE's
     * fixed timestamp clock.
     */
    private long segmentStartTime;  //当前第i分钟开始时间

    /**
     * Day-end stamp of the last day-change fetch from type 7. It starts at 0, so any positive day
     * end triggers the first fetch.
     */
    private long lastDayEndTime;

    /**
     * Set when a task's end minute is reached, and cleared by RetryTaskRunnable or detach. While
     * it is true, onProgressReached does nothing, so repeated updates at the same minute upload
     * only once.
     */
    boolean rewardPending = false;

    /**
     * 阅读礼包任务数据
     */
    public void getReadTaskInfo() {
        // -1 means no task to confirm, so the parsed list is stored without a reward toast.
        getReadTaskInfo(-1);
    }

    /**
     * 阅读礼包任务数据
     */
    public void getReadTaskInfo(final int taskId) {

        // Stamped before sending, so the three-minute throttle counts from the attempt even when
        // the request fails.
        lastRequestTime = System.currentTimeMillis();

        String userName = Account.getInstance().getUserName();

        Map<String, String> param = new HashMap<>();
        param.put("usr", userName);
        // Signing runs after usr is added, on the same map that becomes the query string.
        AppUtils.addSignParam(param);

        String fullUrl = URL.URL_BASE_PHP + readTaskUrlPath + AppUtils.getUrledParamStr(param);

        String readTaskUrl = URL.appendURLParam(fullUrl);

        // The listener carries taskId through the async round trip, so the parse knows which task
        // to confirm.
        TaskInfoHttpListener httpListener = new TaskInfoHttpListener(this, taskId);

        LOG.D(logTag, "request url = " + readTaskUrl);
        try {
            // The result arrives later through httpListener; an exception here is only printed,
            // leaving taskList unchanged.
            PluginRely.getUrlString(false, readTaskUrl, httpListener, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析阅读礼包数据
     *
     * @param data string data
     * @param taskId taskid
     */
    void handleReadTaskResponse(Object data, int taskId) {
        // Only a non-empty String is parsed; any other data leaves taskList as it was.
        if (data != null && (data instanceof String) && !TextUtils.isEmpty((String) data)) {
            String resultStr = (String) data;
            try {
                JSONObject jsonObj = new JSONObject(resultStr);
                // Only code 0 counts as success, and the list is replaced only when body contains
                // readTask.
                if (jsonObj != null && jsonObj.has("code") && jsonObj.getInt("code") == 0) {
                    if (jsonObj.has("body")) {
                        JSONObject mbody = jsonObj.getJSONObject("body");
                        if (mbody.has("readTask")) {
                            taskList = JSON.parseArray(mbody.getString("readTask"), ReadTimeTaskBean.class);

                            //是否有返回taskId 如果有则显示阅读成功提示
                            if (taskId != -1 && null != taskList && taskList.size() > 0) {
                                for (int i = 0; i < taskList.size(); i++) {
                                    // Ids are compared across the whole list without stopping, so
                                    // each task with a matching id and isReWarded set shows its
                                    // own toast.
                                    if (taskList.get(i).id == taskId) {
                                        if (taskList.get(i).isReWarded) {
                                            // The tip names the next task's amount. For example,
                                            // with tasks worth 5 and 10 coins, matching the first
                                            // shows "+5" with a tip for 10 coins; the last task
                                            // gets an empty tip.
                                            String tip = taskList.size() > i + 1 ? "继续阅读得" + taskList.get(i + 1).amount + "金币" : "";
                                            showRewardToast("+" + taskList.get(i).amount, tip);
                                        }
                                    }
                                }
                            }

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前阅读时间所处的阶段
     *
     * @param readTime
     * @return
     */
    public ReadTimeTaskBean getCurReadTimeTaskBean(int readTime) {
        // The first task whose progressTo exceeds readTime wins. For example, with progressTo 5,
        // 15 and 30, a readTime of 15 picks the 30 task. Past the last task, or with no list,
        // curTask becomes null and the callback shows amount 0.
        if (null != taskList) {

            // Must run before curTask is reassigned, because it checks the previous task. In the
            // example above, reaching 15 minutes triggers the 15-minute task as the bar moves on.
            onProgressReached(readTime);


            for (int i = 0; i < taskList.size(); i++) {
                //显示金币数量
                if (readTime < taskList.get(i).progressTo) {
                    curTask = taskList.get(i);
                    return curTask;
                }
            }
        } else {
            int networkType = PluginRely.getNetType();
            // When offline, it returns at once and leaves curTask and the view untouched.
            if (-1 == networkType) {
                return null;
            } else {
                //当本地阅读记录三分钟没做数据更新,就去请求一次阅读进度
                long curTime = System.currentTimeMillis();
                // For example, if the last request was 2 minutes ago, no refetch is sent; after
                // more than 3 minutes one is sent and lastRequestTime is restamped.
                if (curTime - lastRequestTime > 3 * 60 * 1000) {
                    getReadTaskInfo();//更新阅读进度数据
                }
            }
        }

        curTask = null;

        awardCallBack.showView(0);
        return null;
    }

    /**
     * 获取进度条的起始点百分比所处的阅读时间
     *
     * @param readTime 阅读时间
     * @return 进度条的起始点百分比所处的阅读时间
     */
    public int getTaskStartTime(int readTime) {
        // Keeps the last progressTo, in list order, that readTime has reached. With 5, 15 and 30
        // and a readTime of 20 the start is 15; below 5 it stays 0.
        int initStartTime = 0;
        if (null != taskList) {
            for (int i = 0; i < taskList.size(); i++) {
                if (readTime >= taskList.get(i).progressTo) {
                    initStartTime = taskList.get(i).progressTo;
                }
            }
        }
        return initStartTime;
    }

    /**
     * 获取当前阅读时间对于进度条的进度值
     *
     * @param readTaskTimeBean 当前阅读时间所处阶段bean
     * @param readTime         当前阅读时间
     * @return 进度
     */
    public int getProgress(ReadTimeTaskBean readTaskTimeBean, int readTime) {
        int progress = 0;
        if (null != readTaskTimeBean) {
            int init = getTaskStartTime(readTime);
            int targetTime = readTaskTimeBean.progressTo;
            int difference = targetTime - init;
            // Guards the division below when the chosen task ends where the bar starts.
            if (difference == 0) {
                progress = 0;
            } else {

                //当前阅读时间-起始进度的阅读时间+当前阅读时间内已经阅读了几秒
                float realElapsedTime = (readTime - init) + getElapsedSeconds() / 60f;
                // Example: start 15, target 30, readTime 20, 30 s into the minute and max 100 give
                // (5 + 0.5) / 15 × 100 = 36 after truncation. Without a callback the max is 0, so
                // the result is 0.
                progress = (int) ((realElapsedTime / difference) * getMaxProgress());
            }
        }

        return progress;
    }

    private int getElapsedSeconds() {
        // Capped at 59 so the fraction stays below a whole minute when an update is late; for
        // example, 75 s since the segment start counts as 59.
        long elapsedSeconds = (DATE.getFixedTimeStamp() - segmentStartTime) / 1000;
        if (elapsedSeconds > 59) {
            elapsedSeconds = 59;
        }
        return (int) elapsedSeconds;
    }

    public void setIReadAwardCallBack(ReadAwardManager.ReadAwardCallback callBack) {
        this.awardCallBack = callBack;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Type codes: 5 sets the book id from a String, 6 refreshes progress, 7 installs or clears the
     * callback, and 9 asks the callback to upload reading time. Other codes are ignored.
     */
    public void onReadAwardAction(int type, Object obj) {
        switch (type) {
            case 5:

                if (obj != null && (obj instanceof String)) {
                    setBookId((String) obj);
                }
                break;

            case 6:
                updateReadProgress();
                break;

            case 7:
                LOG.I(logTag, "READ_AWARD_CALLBACK  " + (obj instanceof ReadAwardManager.ReadAwardCallback));
                long curDayEndTime = AppUtils.getDayEndTime(DATE.getFixedTimeStamp());
                // Crossing midnight yields a larger day-end stamp and forces a fresh task list;
                // within the same day no request is made.
                if (curDayEndTime > lastDayEndTime) {
                    //不在同一天,重新请求数据
                    lastDayEndTime = AppUtils.getDayEndTime(DATE.getFixedTimeStamp());
                    getReadTaskInfo();//更新阅读进度数据
                }

                // Any obj that is not a callback, including null, clears the callback. Progress is
                // refreshed only after a callback is installed, so there is a target to draw on.
                if (obj instanceof ReadAwardManager.ReadAwardCallback) {
                    setIReadAwardCallBack((ReadAwardManager.ReadAwardCallback) obj);
                    //刷新进度条
                    updateReadProgress();
                }
                else {
                    setIReadAwardCallBack(null);
                }
                break;
            case 9:
                uploadReadTime();
                break;
            default:
                break;
        }

    }


    //获取进度条最大进度
    private int getMaxProgress() {
        if (null != awardCallBack) {
            return awardCallBack.getMaxProgress();
        }
        return 0;
    }

    private void updateReadProgress() {

        // Without read-time data or a callback, nothing changes, including lastTotalReadTime.
        ReadTimeBean readTimeBean = PluginRely.getReadTimeData();
        if (readTimeBean != null) {
            LOG.I(logTag, "readTimeBean  " + readTimeBean.toString());

            if (null != awardCallBack) {
                int todayReadTime = readTimeBean.getTodayReadTime();
                totalReadTime = todayReadTime + readTimeBean.getCurReadTime();//当前所有阅读时间 单位为分钟

                // A changed total means a new minute has begun, so the sub-minute clock restarts;
                // an unchanged total keeps counting from the earlier stamp.
                if (lastTotalReadTime != totalReadTime) {
                    //进一分钟
                    segmentStartTime = DATE.getFixedTimeStamp();
                }
                // The task lookup, which may trigger a reward, must come first, because
                // getProgress measures against the task it returns.
                ReadTimeTaskBean readTimeTaskBean = getCurReadTimeTaskBean(totalReadTime);
                int currentProgress = getProgress(readTimeTaskBean, totalReadTime);

                awardCallBack.setProgress(currentProgress);

                if (null != readTimeTaskBean) {
                    awardCallBack.showView(readTimeTaskBean.amount);
                } else {
                    //没有获取到进度bean
                    awardCallBack.showView(0);
                }
                // Stored last so that the next call can detect a minute change.
                lastTotalReadTime = totalReadTime;

            }
        }

    }

    private void uploadReadTime() {
        if (null != awardCallBack) {
            awardCallBack.uploadReadTime();
        }
    }

    private void onProgressReached(int readTime) {
        // 如果正在等待服务器返回又达到了这个进度就不管
        if (!rewardPending) {
            ReadTimeTaskBean task = curTask;
            // Only an exact match counts. With progressTo 15, a jump from 14 to 16 minutes between
            // updates never fires.
            if (null != task && readTime == task.progressTo) {

                rewardPending = true;

                // 发请求等服务器返回领取奖励成功
                uploadReadTime();
                if (null != handler) {
                    // The 2-second delay gives the upload a head start before the list is
                    // refetched with this task's id; the runnable also clears rewardPending.
                    handler.postDelayed(new RetryTaskRunnable(this, task), 2000);
                }
            }
        }
    }


    private void showRewardToast(String toastMessage, final String tips) {
        try {
            // Any failure building or showing the toast, such as a cast or lookup error, is caught
            // below and only logged.
            Toast toast = createToast();
            LinearLayout toastView = (LinearLayout) toast.getView();
            TextView toastText = (TextView) toastView.findViewById(R.id.tv_right);
            toastText.setText(toastMessage);
            toast.show();
            if (null != handler) {
                // After 3 s the dismiss runnable cancels the toast and passes tips to the
                // callback.
                handler.postDelayed(new ToastDismissRunnable(this, toast, tips), 3000);
            }

        } catch (Throwable th) {
            LOG.E("log", th.getMessage());
        }
    }


    private Toast createToast() {
        // Placed 24 dp below the screen centre. The makeText text is replaced by the inflated
        // R.layout.toast, whose root must be a LinearLayout for the casts here and in
        // showRewardToast.
        Toast toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        int xoffset = 0;
        int yoffset = AppUtils.dipToPixel(APP.getResources(), 24);
        toast.setGravity(Gravity.CENTER, xoffset, yoffset);
        LinearLayout view = (LinearLayout) ((LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.toast, null);
        toast.setView(view);
        return toast;
    }


    public void onDetachedFromWindow() {
        if (null != handler) {
            // Drops every pending retry, response and toast-dismiss runnable; the handler stays
            // for the next view. rewardPending is cleared here as a dropped retry cannot clear it.
            handler.removeCallbacksAndMessages(null);
            rewardPending = false;
        }
        // With the callback dropped, progress and tips stop reaching the detached view until type
        // 7 installs a new one.
        if (null != awardCallBack) {
            awardCallBack = null;
        }
    }

}
