/*
 * Singleton that loads a ranked list of up to 30 recommended books and then moves through it one
 * book at a time. For each book it fetches word count, first-chapter title and first-chapter text,
 * and pushes them to the attached RecommendBookView. The chain runs requestRecommendBookData →
 * requestNewRecBook → requestCurrentBookInfo → requestBookDetail → parseFirstChapter →
 * requestFirstChapter, and each step after the first is started from an HTTP callback. The book
 * position is read from and written to SPHelperTemp under "new_user_recommend_book_pos", so the
 * rotation continues across restarts. Separately it queries a read-sign status and keeps a boolean
 * flag that callers can read.
 */
package com.torbedor.iReader.bookbrowser.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.ChannelManager;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.bean.RankBookDetail;
import com.torbedor.iReader.bookbrowser.ui.widget.RecommendBookView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBookManager {
    /**
     * Replaced as a whole on every list response and holds only entries with a non-empty id. A
     * non-empty list lets requestCurrentBookInfo go straight to a detail request instead of
     * fetching the list again.
     */
    public List<RankBookDetail.BodyEntity> mEntityList;
    /**
     * Kept so that HTTP callbacks can push loaded data into the view. A null value means there is
     * no view, and updates are then skipped.
     */
    RecommendBookView recommendView;
    /**
     * Book picked by selectCurrentBookId. The later callbacks change this object in place (word
     * count, first title, chapter text) before the view reads it.
     */
    RankBookDetail.BodyEntity currentEntity;
    /** 记录书籍位置 */
    int currentIndex = -1;
    /** 记录当前书籍ID */
    private String currentBookId;
    /**
     * Appended to the list URL as is, so it carries its own leading '&'.
     */
    public static final String PARAM_IS_FIRST_ENTER = "&today=1";
    /**
     * Only stored and returned in this class.
     */
    private boolean requestData;

    /**
     * Becomes true only when the read-sign response has code 0, a non-empty actId and isSign
     * false.
     */
    private boolean readSign = false;

    public void setCurrentBookId(String bookId) {
        currentBookId = bookId;
    }

    public String getCurrentBookId() {
        return currentBookId;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class.
     */
    private static class InstanceHolder {
        private static final RecommendBookManager instance = new RecommendBookManager();
    }

    /**
     * Each call builds a new view and replaces the stored reference. If a book was already loaded,
     * the new view is filled at once instead of waiting for the next chapter fetch.
     */
    public IPluginView getNewRecommendView(Context context) {
        recommendView = new RecommendBookView(context);
        if (currentEntity != null) {
            if (recommendView != null) {
                recommendView.updateViewData();
            }
        }
        return recommendView;
    }

    public void refreshBookData() {
        // A network type of -1 is treated as no connection: the user gets a toast and nothing is
        // requested.
        if (PluginRely.getNetType() == -1) {
            PluginRely.showToast(R.string.tip_net_error);
        } else {
            requestCurrentBookInfo();
        }
    }

    public void setRecommendNullView() {
        // Drops the reference so that later chapter callbacks no longer update a view that is
        // gone.
        if (recommendView != null) recommendView = null;
    }

    public void setRequestData(boolean requestData) {
        this.requestData = requestData;
    }

    public boolean getRequestData() {
        return requestData;
    }

    public void notifyAddBookShelf() {
        if (recommendView != null) {
            recommendView.notifyViewState();
        }
    }


    public static RecommendBookManager getInstance() {
        return InstanceHolder.instance;
    }

    // 请求推荐书籍列表
    public void requestRecommendBookData() {
        //网络不可用的情况不请求数据
        if (PluginRely.getNetTypeImmediately() != -1) {
            // A cached list skips the list request and goes on to the current book.
            if (mEntityList != null && mEntityList.size() > 0) {
                requestCurrentBookInfo();
            } else {
                int preferenceIndex = ChannelManager.getInstance().getPreferenceIndex();
                LOG.D("新章尾推书", "推荐偏好--->" + preferenceIndex);
                // The whole query string is built here and handed to a worker thread, which sends
                // it in requestNewRecBook.
                StringBuilder builder = new StringBuilder(PluginRely.URL_BASE_PHP + "/zybk/api/rank/books?");
                builder.append("pageSize=").append(30);
                builder.append("&currentPage=").append(1);
                //tagId 男生44735，女生44779
                if (preferenceIndex == 0) {//男
                    builder.append("&tagId=").append(44735);
                    builder.append("&sectionId=").append(44735);
                    builder.append("&freqKey=").append("sukan_male_rank");
                } else if (preferenceIndex == 1) {//女
                    builder.append("&tagId=").append(44779);
                    builder.append("&sectionId=").append(44779);
                    builder.append("&freqKey=").append("sukan_female_rank");

                } else {//默认男
                    builder.append("&tagId=").append(44735);
                    builder.append("&sectionId=").append(44735);
                    builder.append("&freqKey=").append("sukan_male_rank");
                }
                builder.append("&type=").append("recSukan");
                builder.append("&style=").append("new-style363");
                builder.append("&plug=").append("309");
                builder.append(PARAM_IS_FIRST_ENTER);
                // The network call runs on a worker thread, so this method returns at once without
                // any result.
                PluginRely.submitTaskOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        requestNewRecBook(builder);
                    }
                });
            }
        }


    }

    /**
     * Posts the URL and, on event 5 with a String result, parses it with fastjson into
     * RankBookDetail. Other events are ignored. An exception thrown while starting the post is
     * printed and swallowed.
     */
    public void requestNewRecBook(StringBuilder builder) {
        LOG.D("新章尾推书", "request book url = " + builder);
        try {
            PluginRely.postUrlString(false, String.valueOf(builder), new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object result, Object... args) {
                    switch (event) {
                        case 0:

                            break;
                        case 5:
                            LOG.D("新章尾推书", "30本书数据: " + result);

                            if (result instanceof String) {
                                RankBookDetail rankBookDetail = JSON.parseObject(result.toString(), RankBookDetail.class);
                                // The list is replaced even when the body is empty or missing.
                                // That leaves an empty list, so the next requestCurrentBookInfo
                                // asks for the list again.
                                mEntityList = new ArrayList<>();
                                if (rankBookDetail != null && rankBookDetail.body != null && rankBookDetail.body.size() > 0) {
                                    for (int i = 0; i < rankBookDetail.body.size(); i++) {
                                        RankBookDetail.BodyEntity entity = rankBookDetail.body.get(i);
                                        // Entries that are null or have an empty id are dropped
                                        // here, so later code can index into the list and read ids
                                        // directly.
                                        if (entity != null && !TextUtils.isEmpty(entity.getId())) {
                                            mEntityList.add(entity);
                                        }
                                    }
                                    // The detail chain starts 100 ms later on the app handler, and
                                    // the guard checks the list again at that time.
                                    APP.getCurrHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mEntityList != null && mEntityList.size() > 0) {
                                                requestCurrentBookInfo();
                                            }
                                        }
                                    }, 100L);
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }
            }, null, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 有书籍列表时从保存的位置请求书籍详细信息，否则先请求推荐书籍列表
     */
    public void requestCurrentBookInfo() {
        //有书籍队列信息时候
        if (mEntityList != null && mEntityList.size() > 0) {
            // The position is reloaded from preferences on every call, defaulting to 0. This
            // overwrites any in-memory currentIndex with the last value that was saved.
            currentIndex = SPHelperTemp.getInstance().getInt("new_user_recommend_book_pos", 0);
            requestBookDetail();
        } else {
            // Calls back into the list request; once a list response arrives, that path calls this
            // method again.
            requestRecommendBookData();
        }

    }

    public RankBookDetail.BodyEntity getRankBookDetailInfo() {
        return currentEntity;
    }

    public void setRankBookDetailInfo(RankBookDetail.BodyEntity currentEntity) {
        this.currentEntity = currentEntity;
    }

    /**
     * 获取书籍详细信息
     * 第一章的内容
     */
    private void requestBookDetail() {
        if (mEntityList != null && mEntityList.size() > 0) {
            // The chosen book also becomes currentEntity, which the detail callback below writes
            // the word count into.
            String bookId = selectCurrentBookId();
            if (TextUtils.isEmpty(bookId)) {
                // parseFirstChapter ignores null, so a book with an empty id ends the chain with
                // no view update.
                parseFirstChapter(null);
            } else {
                StringBuilder bookBuilder = new StringBuilder(PluginRely.URL_BASE_PHP + "/zybk/api/detail/index?");
                bookBuilder.append("bid=").append(bookId);
                bookBuilder.append("&pluginVersion=").append(124);
                bookBuilder.append("&style=").append(1);
                PluginRely.getUrlString(false, bookBuilder.toString(), new PluginRely.IPluginHttpListener() {
                    @Override
                    public <T> void onHttpEvent(int event, Object result, Object... args) {
                        switch (event) {
                            case 5:
                                if (result != null) {
                                    try {
                                        // The result is cast to String. wordCount stays an empty
                                        // string when bookInfo is absent.
                                        JSONObject jsonObject = new JSONObject((String) result);
                                        JSONObject body = jsonObject.optJSONObject("body");
                                        if (body != null) {
                                            LOG.D("新章尾推书", "书的详细信息: " + body);
                                            JSONObject bookInfo = body.optJSONObject("bookInfo");
                                            String wordCount = "";
                                            if (bookInfo != null) {
                                                wordCount = bookInfo.optString("wordCount");
                                            }
                                            currentEntity.setWordCount(wordCount);
                                            // The key "chaperInfo" is read exactly as written, and
                                            // its object goes on to parseFirstChapter. A missing
                                            // object gives null, which ends the chain.
                                            JSONObject chaperInfo = body.optJSONObject("chaperInfo");
                                            parseFirstChapter(chaperInfo);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case -1:
                            case 0:
                                // Events -1 and 0 are only logged. The chain stops and the saved
                                // position does not move, so the next request tries the same book
                                // again.
                                LOG.E("章尾推书", "第一章内容失败");
                                break;
                            default:
                                break;
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * 选择一本可以选择的书
     */
    private String selectCurrentBookId() {
        // Wraps the index to the start, and steps one past the book equal to currentBookId.
        // Example: size 30 and saved index 30 give index 0; if book 0 has id currentBookId, the
        // index becomes 1 and book 1 is used. Only one step is taken, so with a one-book list the
        // same book is chosen again.
        String bookId = null;
        if (mEntityList.size() > 0) {
            if (currentIndex >= mEntityList.size()) {
                currentIndex = 0;
            }
            if (mEntityList.get(currentIndex) != null) {
                bookId = mEntityList.get(currentIndex).getId();
            }
            if (currentBookId.equals(bookId)) {
                LOG.E("新章尾推书", "当前书籍ID相等");
                currentIndex = currentIndex + 1;
                if (currentIndex >= mEntityList.size()) {
                    currentIndex = 0;
                }
            }
            // The id is read again after the possible step, and the entry at the final index
            // becomes currentEntity.
            bookId = mEntityList.get(currentIndex).getId();
            currentEntity = mEntityList.get(currentIndex);
        }
        return bookId;
    }

    /**
     * 通过书籍详细信息 获取第一章内容
     */
    private void parseFirstChapter(JSONObject jsonObject) {
        // A null argument or a missing firstChapter ends the chain without updating the view or
        // the index.
        if (jsonObject != null) {
            JSONObject firstChapter = jsonObject.optJSONObject("firstChapter");
            if (firstChapter != null) {
                try {
                    String firstTitle = firstChapter.optString("firstTitle");
                    if (!TextUtils.isEmpty(firstTitle)) {
                        currentEntity.setFirstTitle(firstTitle);
                    } else {
                        // An empty title is stored as null rather than as an empty string.
                        currentEntity.setFirstTitle(null);
                    }
                    String firstUrl = firstChapter.optString("firstUrl");
                    // An empty firstUrl makes requestFirstChapter do nothing, so the chain stops
                    // there.
                    requestFirstChapter(firstUrl);
                } catch (Exception e) {
                    LOG.E("新章尾推书", "" + "error 请求第一章内容出错");

                }
            }
        }
    }

    private void requestFirstChapter(String firstUrl) {
        if (!TextUtils.isEmpty(firstUrl)) {
            LOG.D("新章尾推书", "getFirstContentURL:---> " + firstUrl);
            PluginRely.getUrlString(false, firstUrl, new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object result, Object... args) {
                    switch (event) {
                        case 5:
                            if (result != null && result instanceof String) {
                                // The update is moved to the UI thread because it touches the
                                // view.
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        currentEntity.setFirstChapter((String) result);
                                        setRankBookDetailInfo(currentEntity);
                                        // The index moves forward and is saved only after chapter
                                        // text arrives, so the next request picks the following
                                        // book. The saved value can equal the list size;
                                        // selectCurrentBookId wraps it to 0.
                                        currentIndex = currentIndex + 1;
                                        SPHelperTemp.getInstance().setInt("new_user_recommend_book_pos", currentIndex);
                                        if (recommendView != null) {
                                            recommendView.updateViewData();
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, null);
        }
    }


    /**
     * Sends a GET with the user name plus sign parameters from AppUtils. Events 0 and 10 clear the
     * flag and event 5 hands the result to parseReadSignResult. Exceptions thrown while starting
     * the request are printed and swallowed.
     */
    public void readSign() {
        String usr = Account.getInstance().getUserName();

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("usr", usr);
        AppUtils.addSignParam(paramMap);
        String url = PluginRely.URL_BASE_PHP + "/zycl/api/sukan/readsign/info?";
        url += AppUtils.getUrledParamStr(paramMap);
        LOG.D("打卡插页", "request url = " + url);
        try {
            PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
                @Override
                public <T> void onHttpEvent(int event, Object result, Object... args) {
                    switch (event) {
                        case 0:
                        case 10:
                            setReadSign(false);
                            break;
                        case 5:
                            parseReadSignResult(result);
                            break;
                        default:
                            break;
                    }
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseReadSignResult(Object obj) {

        // A result that is not a String is ignored, and the flag keeps its earlier value.
        boolean sign = obj instanceof String;

        try {
            if (sign) {
                JSONObject json = new JSONObject((String) obj);
                int code = json.optInt("code");
                LOG.E("yf", "paresGetData: " + json.toString());
                if (code == 0) {
                    JSONObject body = json.optJSONObject("body");
                    // A missing body, a missing readSign or an empty actId all return early and
                    // leave the flag unchanged. Only a non-zero code clears it.
                    if (body == null) {
                        return;
                    }
                    JSONObject readSign = body.optJSONObject("readSign");
                    if (readSign == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(readSign.optString("actId"))) {
                        return;
                    }

                    boolean isSign = readSign.optBoolean("isSign");

                    // The flag is the inverse of isSign. Example: isSign false sets the flag to
                    // true, and isSign true (or absent, read as false by optBoolean) gives false
                    // or true in the same way.
                    setReadSign(!isSign);

                } else {
                    setReadSign(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReadSign(boolean readSign) {
        this.readSign = readSign;
    }

    public boolean getReadSign() {
        return readSign;
    }

}
