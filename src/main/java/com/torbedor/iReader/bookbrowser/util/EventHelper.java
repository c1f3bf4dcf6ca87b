/*
 * Serializes EventMapData to a fastjson JSONObject and reports it through PluginRely as a
 * bookstore show or click event. Real-time events go directly to PluginRely.showEvent or
 * clickEvent with the JSON as parameter data. Otherwise an EventConfig naming a log file under the
 * app's external cache directory and a topic is built and given to PluginRely.event with the JSON
 * string.
 */
package com.torbedor.iReader.bookbrowser.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.bookbrowser.bean.EventMapData;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;

/**
 * 书城自有埋点的触发工具类
 */
public final class EventHelper {

    private static String clickTopic = "ireader.user.clicknrt";

    public static void showEvent(EventMapData mapData) {
        showEvent(mapData, false);
    }

    public static void showEvent(EventMapData mapData, boolean isRealTime) {
        JSONObject jsonObject = (JSONObject) JSON.toJSON(mapData);
        if (isRealTime) {
            PluginRely.showEvent(null, true, new EventConfig.Builder().setParamData(jsonObject).build());
        } else {
            // Deferred show events use scene 2, data type 2 and the delay PluginRely returns for
            // type 2, logged to their own file.
            EventConfig config = new EventConfig.Builder()
                    .setLogPath(PluginRely.getAppContext().getExternalCacheDir() + File.separator
                            + ".mob_analysis_bookstore")
                    .setScene(2).setDataType(2).setDelayTime(PluginRely.getCustomEventDelay(2))
                    .setTopic("ireader.user.shown").build();
            PluginRely.event("ireader.user.shown", jsonObject.toJSONString(), config);
        }
    }

    public static void clickEvent(EventMapData mapData) {
        clickEvent(mapData, false);
    }

    public static void clickEvent(final EventMapData mapData, boolean isRealTime) {
        // A null mapData drops the click without reporting anything.
        if (mapData == null) {
            return;
        }
        if (isRealTime) {
            JSONObject jsonObject = (JSONObject) JSON.toJSON(mapData);
            PluginRely.clickEvent(null, true, new EventConfig.Builder().setParamData(jsonObject).build());
            return;
        }
        JSONObject jsonObject = (JSONObject) JSON.toJSON(mapData);
        if (jsonObject != null) {
            // Deferred clicks use scene 7 and the shared click topic, with no data type or delay
            // set.
            EventConfig config = new EventConfig.Builder().setLogPath(
                    PluginRely.getAppContext().getExternalCacheDir() + File.separator + ".mob_analysis_no_realtime_click")
                    .setScene(7).setTopic(clickTopic)
                    .build();
            PluginRely.event(clickTopic, jsonObject.toString(), config);
        }
    }
}
