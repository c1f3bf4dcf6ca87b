// Stand-in for the host app's event report settings: where an event goes (topic, scene, data
// type), how long the host may hold it back and where it logs it. Built with EventConfig.Builder
// and handed to the host's PluginRely event calls.
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.alibaba.fastjson.JSONObject;

public class EventConfig {

    private final String mTopic;
    private final int mScene;
    private final int mDataType;
    private final int mDelayTime;
    private final String mLogPath;
    private final JSONObject mParamData;

    private EventConfig(Builder builder) {
        mTopic = builder.mTopic;
        mScene = builder.mScene;
        mDataType = builder.mDataType;
        mDelayTime = builder.mDelayTime;
        mLogPath = builder.mLogPath;
        mParamData = builder.mParamData;
    }

    public String getTopic() {
        return mTopic;
    }

    public int getScene() {
        return mScene;
    }

    public int getDataType() {
        return mDataType;
    }

    /** How long the host may hold the event back before sending it. */
    public int getDelayTime() {
        return mDelayTime;
    }

    /** The file or directory the host logs the event in; null when not set. */
    public String getLogPath() {
        return mLogPath;
    }

    /** The event's data; null when not set. */
    public JSONObject getParamData() {
        return mParamData;
    }

    @Override
    public String toString() {
        return "EventConfig{topic=" + mTopic + ", scene=" + mScene + ", dataType=" + mDataType
                + ", delayTime=" + mDelayTime + ", logPath=" + mLogPath + ", paramData=" + mParamData + "}";
    }

    public static class Builder {

        private String mTopic;
        private int mScene;
        private int mDataType;
        private int mDelayTime;
        private String mLogPath;
        private JSONObject mParamData;

        public Builder() {
        }

        public Builder setTopic(String topic) {
            mTopic = topic;
            return this;
        }

        public Builder setScene(int scene) {
            mScene = scene;
            return this;
        }

        public Builder setDataType(int dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setDelayTime(int delayTime) {
            mDelayTime = delayTime;
            return this;
        }

        public Builder setLogPath(String logPath) {
            mLogPath = logPath;
            return this;
        }

        public Builder setParamData(JSONObject paramData) {
            mParamData = paramData;
            return this;
        }

        public EventConfig build() {
            return new EventConfig(this);
        }
    }
}
