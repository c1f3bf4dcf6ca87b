/*
 * Sends display and click analytics events built from an EventMapData bean, which is first
 * converted to a fastjson JSONObject. Each kind has a real-time path that hands the parameters to
 * PluginRely inside an EventConfig. The default path is deferred: it sends the JSON text under a
 * topic, with a log path in its own folder under the app's external cache dir.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;

public class EventReporter {

    /**
     * 展现事件的event_code
     */
    public static String shownEventName = "ireader.user.shown";

    public static String clickEventName = "ireader.user.clicknrt";

    public static void showEvent(EventMapData data) {
        showEvent(data, false);
    }

    public static void showEvent(EventMapData data, boolean isRealTime) {

        JSONObject params = (JSONObject) JSON.toJSON(data);
        if (isRealTime) {
            PluginRely.showEvent(null, true, new EventConfig.Builder().setParamData(params).build());
        } else {
            // The deferred path uses the topic literal instead of shownEventName, so reassigning
            // that public field changes neither the topic nor the event name here.
            EventConfig eventConfig = new EventConfig.Builder()
                    .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_bookstore")//非实时上报数据缓存路径
                    .setScene(2)
                    .setDataType(2)
                    .setDelayTime(PluginRely.getCustomEventDelay(2))
                    .setTopic("ireader.user.shown")
                    .build();
            PluginRely.event("ireader.user.shown", params.toJSONString(), eventConfig);
        }
    }

    public static void clickEvent(EventMapData data) {
        clickEvent(data, false);
    }

    public static void clickEvent(EventMapData data, boolean isRealTime) {

        // Unlike showEvent, a null bean is ignored here. The deferred path also stops when
        // conversion yields null, and it reads clickEventName at call time, so reassigning that
        // field changes both topic and event name.
        if (data == null) return;

        if (isRealTime) {
            JSONObject params = (JSONObject) JSON.toJSON(data);
            PluginRely.clickEvent(null, true, new EventConfig.Builder().setParamData(params).build());
        } else {
            JSONObject params = (JSONObject) JSON.toJSON(data);
            if (params == null) return;
            EventConfig eventConfig = new EventConfig.Builder()
                    .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_no_realtime_click")//非实时上报数据缓存路径
                    .setScene(7)
                    .setTopic(clickEventName)
                    .build();
            PluginRely.event(clickEventName, params.toString(), eventConfig);
        }
    }
}
