/*
 * Implements the reader host's IBookBrowserBinder by building plugin views and forwarding host
 * commands to the coin, chapter-reward and recommendation managers. Every float-message call goes
 * to the one RaldeRoHelper held by the binder. The coin count-down view is wired to an
 * OpenHalfTaskListener and a ReadAwardCallback, and OpenHalfTaskListener routes its award actions
 * back through dispatchReadAwardAction. transact dispatches on the "transact_command" string; a
 * call without a command only hands the host's Callback to the helper, which later uses it for
 * clicks and hiding. Recommendation methods return early unless PluginRely reports screen
 * direction 0, and showRecBookPos sets the request flag that updateRecViewData later reads.
 */
package com.torbedor.iReader.module.driver.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.bookbrowser.read.coin.ChapterRewardManager;
import com.torbedor.iReader.bookbrowser.read.coin.ReadAwardManager;
import com.torbedor.iReader.bookbrowser.read.coin.bean.ReadTimeTaskBean;
import com.torbedor.iReader.bookbrowser.read.coin.ReadTimeManager;
import com.torbedor.iReader.bookbrowser.ui.widget.AbsReadCoinCountDownView;
import com.torbedor.iReader.bookbrowser.ui.widget.ChapterRewardLayout;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView74105;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadCoinCountDownView742;
import com.torbedor.iReader.bookbrowser.ui.widget.ReadSignView;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

/**
 * Routes reader-host requests to the coin, chapter-reward and recommendation managers. The float
 * message view is handled by one RaldeRoHelper per binder.
 */
public class BookBrowserBinder
        implements IBookBrowserBinder
{
    /**
     * Shared with ReadAwardCallback, which reads its hideFlag to decide whether to animate coins;
     * the "paran_is_hide_view" command in transact writes that flag.
     */
    RaldeRoHelper messageHelper = new RaldeRoHelper();

    @Override
    public View getMessageView(Context activity, Handler h)
    {
        return messageHelper.createMessageView(activity, h);
    }

    @Override
    public IPluginView getCoinCountDownView(Context context, Handler handler,Bundle bundle,final BackCallable callback)
    {
    	// Both stay empty strings when no bundle is given; with a bundle that lacks a key,
    	// Bundle.getString yields null instead.
    	String bookId = "";
    	String bookName = "";
    	if(bundle != null){
    		bookId = bundle.getString("param_book_id");
    		bookName = bundle.getString("param_book_name");
    	}
    	// Action 5 goes out with the book id before any view exists; action codes pass unchanged
    	// to whichever manager dispatchReadAwardAction picks.
    	dispatchReadAwardAction(5,bookId);
        // Fixed 22dp height with wrap-content width for whichever count-down view is chosen.
        int height = AppUtils.dipToPixel2(22);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,height);
        
        AbsReadCoinCountDownView readCoinView = null;
        // Checks run from isVersionAbove7420400 down and the first true one wins, so
        // ReadCoinCountDownView742 serves both the top case and the isVersionAbove7410400 case,
        // and ReadCoinCountDownView is the fallback when every check fails.
        if (AppUtils.isVersionAbove7420400()) {
        	readCoinView = new ReadCoinCountDownView742(context);			
		} else  if (AppUtils.isVersionAbove7410500()) {
			// Only this branch asks ReadTimeManager for task info up front, under the same
			// condition in which dispatchReadAwardAction routes to ReadTimeManager.
			ReadTimeManager.getInstance().getReadTaskInfo();
			readCoinView = new ReadCoinCountDownView74105(context);
		}else if (AppUtils.isVersionAbove7410400()) {
			readCoinView = new ReadCoinCountDownView742(context);			
		}else{
			readCoinView = new ReadCoinCountDownView(context);
		}
		readCoinView.setLayoutParams(params);
		readCoinView.setBookInfo(bookId, bookName);
		readCoinView.setOnOpenHalfTaskH5Listener(new OpenHalfTaskListener(this, callback));
		ReadAwardCallback readAwardCallback = new ReadAwardCallback(this, readCoinView, callback);
		readCoinView.setOnReadAwardCallBack(readAwardCallback);
		// The callback is handed over as action 7's params only after the listener and book info
		// are set on the view, and action 1 follows with no params.
		dispatchReadAwardAction(7, readAwardCallback);
		dispatchReadAwardAction(1,null);
		return readCoinView;
    }
    
    /**
     * Chooses the manager by the same checks as getCoinCountDownView: ReadTimeManager only when
     * isVersionAbove7420400 is false and isVersionAbove7410500 is true, ReadAwardManager
     * otherwise. Package-private so OpenHalfTaskListener can send actions 9 and 2 through it.
     */
    final void dispatchReadAwardAction(int action,Object params){
    	if (AppUtils.isVersionAbove7420400()) {
    		ReadAwardManager.getInstance().onReadAwardAction(action, params);
		}else if (AppUtils.isVersionAbove7410500()) {
			ReadTimeManager.getInstance().onReadAwardAction(action, params);
		}else{
			ReadAwardManager.getInstance().onReadAwardAction(action, params);
		}
    }
    
    @Override
    public void showMessageView(Bundle bundle)
    {
        messageHelper.showMessage(bundle);
    }

    @Override
    public void hideMessageView(String eventType)
    {
        messageHelper.hideMessage();
    }

    @Override
    public void onThemeChange()
    {
        messageHelper.onThemeChange();
    }

    @Override
    public Bundle transact(Bundle bd, Callback callback)
    {
        // A null bundle, a missing key (getString gives null) and an empty string all pass
        // TextUtils.isEmpty, so the switch never sees null; such calls only store the Callback in
        // the helper.
        String command = "";
        if(bd != null){
            command = bd.getString("transact_command");
        }
        // Stays null for every command except the four query commands below, which reply in a new
        // Bundle.
        Bundle bundle = null;
		 if (TextUtils.isEmpty(command)) {
            messageHelper.transact(bd, callback);
        } else {
            switch (command) {
                case "command_readawardmanager_onreadawardaction":
                	// A missing key reads as 0, which is then dispatched as action 0.
                	int type = bd.getInt("param_onreadawardaction");
                	dispatchReadAwardAction(type, null);
                	break;
                case "command_readawardmanager_request_entranceinfo" :
                    // param_is_requestreportdata is read only on the ReadAwardManager paths; the
                    // ReadTimeManager path takes no argument.
                    if (AppUtils.isVersionAbove7420400()) {
                        boolean needReportData = bd.getBoolean("param_is_requestreportdata");
                        ReadAwardManager.getInstance().getEntranceInfo(needReportData);
                    } else if (AppUtils.isVersionAbove7410500()) {
                        ReadTimeManager.getInstance().getReadTaskInfo();
                    } else {
                        boolean needReportData = bd.getBoolean("param_is_requestreportdata");
                        ReadAwardManager.getInstance().getEntranceInfo(needReportData);
                    }
                    break;
                case "command_readawardmanager_clear" :
                   	ReadAwardManager.getInstance().clear();
                	break; 
                case "command_chapterrewardmanager_clear" :
                	ChapterRewardManager.getInstance().clear();
                	break;
                case "command_chapterrewardmanager_setchapterread":
                	setChapterRead(bd);
                	break;
                case "command_chapterrewardmanager_isshowing":
                    // The three boolean queries reply under the same "param_boolean" key, so the
                    // caller must know which command it sent.
                    boolean isShowing = ChapterRewardManager.getInstance().isChapterReadRewardDialogShowing();
                    bundle = new Bundle();
                    bundle.putBoolean("param_boolean", isShowing);
                	break;
                case "command_chapterrewardmanager_isinrewardtime":
                    boolean isInRewardTime = ChapterRewardManager.getInstance().isInRewardTime();
                    bundle = new Bundle();
                    bundle.putBoolean("param_boolean", isInRewardTime);
                	break;
                case "command_readawardmanager_isstartrecord":
                    boolean isStartRecord = ReadAwardManager.getInstance().isStartRecord();
                    bundle = new Bundle();
                    bundle.putBoolean("param_boolean", isStartRecord);
                break;
				case "command_read_task_info":
					// The bundle is created even without a current task, so the caller gets an
					// empty Bundle rather than null, and getInt on it yields 0 for both keys.
					bundle = new Bundle();
					ReadTimeTaskBean bean = ReadTimeManager.getInstance().getCurReadTimeTaskBean();
					if (bean != null){
						bundle.putInt("param_cur_task_time",bean.progressTo);
						bundle.putInt("param_cur_task_coin",bean.amount);
					}
					break;
				// The command string doubles as the boolean key read from the same bundle; bd is
				// non-null here because a null bd never reaches the switch.
				case "paran_is_hide_view":
						if (messageHelper != null && bd != null)
							messageHelper.hideFlag = bd.getBoolean("paran_is_hide_view");
						break;
                default:
                    break;
            }
        }
        return bundle;
    }
   
    /**
     * Forwards the bundle's date string, chapter index, book name and id; a missing chapter key
     * becomes index 0 and missing strings become null.
     */
    private void setChapterRead(Bundle bd) {
    	String date = bd.getString("param_format_date");
    	int chapterIndex = bd.getInt("param_chapter_id");
    	String bookId = bd.getString("param_book_id");
    	String bookName = bd.getString("param_book_name");
    	ChapterRewardManager.getInstance().setChapterRead(date, chapterIndex, bookName, bookId);
	}

	@Override
    public Object transactObject(int type, Object params, Callback callback)
    {

        // Every object transaction returns null whatever the type or params.
        return null;
    }
    
	@Override
    public IPluginView getChapterRewardView(Context context, Handler handler,Bundle bundle,final BackCallable callback) {
		// A new ChapterRewardLayout is built on each call and given the host callback.
		ChapterRewardLayout layout = new ChapterRewardLayout(context);
		layout.setBackCallable(callback);
        return layout;
    }
	
	@Override
	public IPluginView getChapterRecommendView(Context context, Handler h, BackCallable callback) {
	    return RecommendBookManager.getInstance().getNewRecommendView(context);
	}
	
	@Override
	public Bundle showRecBookPos(Bundle recBookData) {
	    // Three outcomes: null when the screen direction is not 0, an empty Bundle when
	    // recBookData is null, otherwise a Bundle whose "param_ad_id" is 1, 2 or -1.
	    Bundle bd = new Bundle();
	    int newRecconmendPos = -1;
	    if (PluginRely.getReadConfigScreenDirection() != 0) {
            bd = null;
            return bd;
        }
	    if (recBookData != null) {
	        int chapIndex = recBookData.getInt("chapter_index");
	        int pageCount = recBookData.getInt("page_count");
	        boolean isChapterLastPage = recBookData.getBoolean("is_chapter_last_page", false);
	        boolean isNextFlip = recBookData.getBoolean("is_next_flip", false);
	        
	        // Topic position 1 is only offered once the manager holds rank-book detail info;
	        // without it the result becomes -1.
	        boolean isNetSuccess = RecommendBookManager.getInstance().getRankBookDetailInfo() == null ? false : true;
	        // Set before deciding, so a later updateRecViewData call clears the recommend view and
	        // requests current book info.
	        RecommendBookManager.getInstance().setRequestData(true);
	        newRecconmendPos = needShowChapRec(chapIndex, isChapterLastPage, isNextFlip, pageCount);
	        boolean signFlag = RecommendBookManager.getInstance().getReadSign();
	        // Example: needShowChapRec returns 2 but getReadSign is false, so the else branch
	        // writes -1.
	        if (1 == newRecconmendPos) {
	            bd.putInt("param_ad_id", isNetSuccess ? newRecconmendPos : -1);
	        } else if (2 == newRecconmendPos && signFlag) {
	            bd.putInt("param_ad_id", newRecconmendPos);
	        } else {
	            bd.putInt("param_ad_id", -1);
	        }
	    }
        return bd;
	}
	
    @Override
    public IPluginView getReadSignView(Context context, Handler handler, BackCallable callBack) {
        ReadSignView signView = new ReadSignView(context);
        signView.setCallBack(callBack);
        return signView;
    }
    @Override
    public void updateRecViewData() {
        // Acts only in screen direction 0, and only after showRecBookPos or initNewRecBookData has
        // set the request flag.
        if (PluginRely.getReadConfigScreenDirection() != 0) {
            return;
        }
        boolean requestData = RecommendBookManager.getInstance().getRequestData();
        if (requestData) {//新章尾已经请求过了，说明是翻页，不是滑动
            LOG.D("新章尾推书", "翻页更新数据");
            RecommendBookManager.getInstance().setRecommendNullView();
            RecommendBookManager.getInstance().requestCurrentBookInfo();//新的一本书应该在这个时候进行推荐数据请求
        }
    }
    @Override
    public void initNewRecBookData(Bundle bookData) {
        if (PluginRely.getReadConfigScreenDirection() != 0) {
            return;
        }
        RecommendBookManager.getInstance().setRequestData(true);
        // bookData must be non-null; the int id is stored in String form before
        // requestRecommendBookData runs, and a missing key stores "0".
        int bookId = bookData.getInt("book_id");//请求当前书籍详情接口的bookId
        RecommendBookManager.getInstance().setCurrentBookId(String.valueOf(bookId));
        RecommendBookManager.getInstance().requestRecommendBookData();
        
        //调用readSign接口签到
        RecommendBookManager.getInstance().readSign();
    }
    
    @Override
    public void notifyAddBookShelf(Bundle data) {
        RecommendBookManager.getInstance().notifyAddBookShelf();
    }
    
    /**
     * 添加章尾广告的条件判断
     * @param chapIndex 章节号
     * @return 1 话题章尾，2 全文荐书章尾
     */
    public int needShowChapRec(int chapIndex ,boolean isChapterLastPage,boolean isNextFlip,int pageCount){
        int value = -1;
        int valueTopic= 1;
        int valueBook= 2;
        int topicArray[] = {1,3,5,9};
        int tailTopicArray[] = {25,20,15,10,5,3,2,1};
        int bookArray[] = {2,4,8};
        int tailBookArray[] = {9,7,4};
        // Only a chapter's last page can produce a position; any other page returns -1. In each
        // branch the topic checks run before the book checks, so a chapter matching both yields 1.
        // With isNextFlip true the next chapter (chapIndex + 1) is compared, with false chapIndex
        // itself.
        if (isChapterLastPage) {
            //前10章
            if (chapIndex < 10) {
                // Example: chapIndex 4 with isNextFlip true matches topic 5 through 4 + 1 and
                // returns 1; with isNextFlip false, 4 misses the topic list, matches book 4 and
                // returns 2.
                for (int index : topicArray) {
                    //翻到新章节，距离下一章节还有1页
                    if ((chapIndex + 1) == index && isNextFlip) {
                        return valueTopic;
                    }
                    //刚翻入这一章
                    if (chapIndex == index && !isNextFlip) {
                        return valueTopic;
                    }
                }
                for (int index : bookArray) {
                    //翻到新章节，距离下一章节还有1页
                    if ((chapIndex + 1) == index && isNextFlip) {
                        return valueBook;
                    }
                    //刚翻入这一章
                    if (chapIndex == index && !isNextFlip) {
                        return valueBook;
                    }
                }
                return value;
            }
            //最后30章以内（或第10章）按距离末尾的章数判断
            if (chapIndex > (pageCount - 30) || chapIndex <= 10) {
                // Targets are pageCount minus each offset. Example: pageCount 100 and isNextFlip
                // false, chapter 95 hits topic offset 5 and returns 1, while chapter 93 misses
                // every topic target (75 to 99), hits book offset 7 and returns 2.
                for (int index : tailTopicArray) {
                    //翻到新章节，距离下一章节还有1页
                    if ((chapIndex + 1) == pageCount - index && isNextFlip) {
                        return valueTopic;
                    }
                    //刚翻入这一章
                    if (chapIndex == pageCount - index && !isNextFlip) {
                        return valueTopic;
                    }
                }
                for (int index : tailBookArray) {
                    //翻到新章节，距离下一章节还有1页
                    if ((chapIndex + 1) == pageCount - index && isNextFlip) {
                        return valueBook;
                    }
                    //刚翻入这一章
                    if (chapIndex == pageCount - index && !isNextFlip) {
                        return valueBook;
                    }
                }
                return value;
            }
            //翻到新章节，距离下一章节还有1页
            if ((chapIndex + 1) % 10 == 9 && isNextFlip) {
                value = valueTopic;
            //刚翻入这一章
            } else if (chapIndex % 10 % 10 == 9 && !isNextFlip) {
                value = valueTopic;
            } else if ((chapIndex + 1) % 13 == 0 && isNextFlip) {
                value = valueBook;
            } else if (chapIndex % 13 == 0 && !isNextFlip) {
                value = valueBook;
            }
        }
        return value;
    }

}
