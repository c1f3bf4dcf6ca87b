/*
 * Holds an event name and its JSON properties until the runnable is executed. run() then passes
 * both to PluginRely.track2SensorData, so the report goes out whenever and wherever the runnable
 * is run.
 */
package com.torbedor.iReader.bookbrowser.ui.widget;

import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

class TrackEventRunnable implements Runnable {
    final RecommendBookView bookView;
    final String eventName;
    final JSONObject properties;

    TrackEventRunnable(RecommendBookView bookView, String eventName, JSONObject properties) {
        this.bookView = bookView;
        this.eventName = eventName;
        this.properties = properties;
    }

    @Override
    public void run() {
        PluginRely.track2SensorData(eventName, properties);
    }
}
