/*
 * Shows a reading check-in card and records analytics events for it. The card is centred, two
 * fifths of the display height tall and 12dip in from each side. A tap opens the check-in web page
 * and records a click event, but only if it passes a quick-click guard, the network check and a
 * host version check. Each time the window becomes visible, an exposure event is recorded. Both
 * events go through setSensorData, which builds a JSON payload on the caller's thread and sends it
 * from a worker thread.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookbrowser.R;
import com.torbedor.iReader.bookbrowser.fetcher.RecommendBookManager;
import com.torbedor.iReader.bookbrowser.util.AppUtils;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.ad.IPluginView;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 阅读打卡插页 */
public class ReadSignView extends RelativeLayout implements IPluginView {
    /**
     * Card container created in initView and added as this layout's child; it stays null when
     * construction got a null context.
     */
    private RelativeLayout rootView;
    /**
     * Stored by setCallBack and released in onDestroy; nothing else here reads it.
     */
    private BackCallable mBackCallable;

    public ReadSignView(Context context) {
        super(context);
        initView(context);
    }

    public ReadSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadSignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * All three constructors end here, so the card is built once per instance.
     */
    private void initView(Context context) {
        if (context == null)
            return;
        setGravity(Gravity.CENTER);

        rootView = new RelativeLayout(context);
        // Multiplying before the integer division keeps precision, e.g. a 1920 px display gives
        // 1920*2/5 = 768 px.
        int cardHeight = DeviceInfor.DisplayHeight()*2 / 5;
        int margin = AppUtils.dipToPixel2(12);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, cardHeight);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        rootView.setBackgroundResource(R.drawable.icon_read_sign);
        rootView.setLayoutParams(layoutParams);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that fall inside the quick-click window are ignored entirely.
                if (!AppUtils.inQuickClick()) {
                    // A network type of -1 is treated as offline: a toast is shown and nothing is
                    // opened or tracked.
                    if (PluginRely.getNetTypeImmediately() == -1) {
                        PluginRely.showToast(R.string.tip_net_error);
                        return;
                    }
                    // On hosts failing this version check, the tap does nothing at all, not even
                    // the click event.
                    if (AppUtils.isVersionAbove7410500()) {
                        // The page opens only when a current activity exists, but the click event
                        // below is recorded either way.
                        if (APP.getCurrActivity() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("hideRightIcon", true);
                            bundle.putBoolean("newActivity", true);
                            bundle.putString("WebSource", "阅读打卡页");
                            PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(URL.URL_FREE_MODE_SIGN_JUMP_DEFAULT), bundle);
                        }
                        click_pages_content();
                    }
                }
            }
        });
        addView(rootView);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires on every change to visible, so each time the card is shown again it logs another
        // exposure.
        if (visibility == View.VISIBLE) {
            get_pages_content();
        }
    }

    /** 点击事件埋点  */
    final void click_pages_content() {
        setSensorData("click_pages_content", "button", "1011");
    }

    /** 插页内容曝光埋点 */
    private void get_pages_content() {
        setSensorData("get_pages_content", "book", "1010");
    }

    private void setSensorData(final String eventName, String contentType, String pointId) {
        // A null or empty book id is sent as "none" in the bookInfo entry.
        String bookId = RecommendBookManager.getInstance().getCurrentBookId();
        final JSONObject json = new JSONObject();
        try {
            json.put("pointId", pointId);
            json.put("page", "插页");
            json.put("block", "none");
            json.put("position", "阅读打卡活动页");
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", "阅读打卡活动页");
            jsonObject.put("content_id", "活动");
            jsonObject.put("content_number", "none");
            jsonObject.put("content_type", contentType);
            jsonArray.put(jsonObject);
            // The contents array is stored as its string form, not as a nested JSON array.
            json.put("contents", jsonArray.toString());

            JSONArray jsonArray2 = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("book_id", TextUtils.isEmpty(bookId) ? "none" : bookId);
            jsonObject2.put("grade", "none");
            jsonObject2.put("state", "none");
            jsonObject2.put("popularity", "none");
            jsonObject2.put("reviews", "none");
            jsonObject2.put("is_hear", "none");
            jsonObject2.put("recommend", "none");
            jsonObject2.put("discount", "none");
            jsonObject2.put("price", "none");
            jsonObject2.put("discount_price", "none");
            jsonArray2.put(jsonObject2);
            // Like contents, bookInfo holds a one-element array serialized to a string.
            json.put("bookInfo", jsonArray2.toString());

            // The payload is fully built before submission; only the tracking call runs off the
            // calling thread.
            PluginRely.submitTaskOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    PluginRely.track2SensorData(eventName, json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle transact(Bundle bundle, BackCallable backCallable) {
        // Always returns null and ignores both arguments.
        return null;
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Only drops the reference held from setCallBack.
        if (mBackCallable != null) {
            mBackCallable = null;
        }
    }

    @Override
    public void setCallBack(BackCallable callBack) {
        mBackCallable = callBack;
    }
}
