/*
 * Stand-in for the analytics SDK's PreloadInfo, which no registry here serves: a tracking id and
 * its additional params, with only the members this plug-in calls.
 */
package com.yandex.metrica;

import java.util.HashMap;
import java.util.Map;

public class PreloadInfo {

    private final String mTrackingId;
    private final Map<String, String> mAdditionalParams;

    private PreloadInfo(Builder builder) {
        mTrackingId = builder.mTrackingId;
        mAdditionalParams = new HashMap<>(builder.mAdditionalParams);
    }

    public static Builder newBuilder(String trackingId) {
        return new Builder(trackingId);
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public Map<String, String> getAdditionalParams() {
        return mAdditionalParams;
    }

    public static class Builder {

        private final String mTrackingId;
        private final Map<String, String> mAdditionalParams = new HashMap<>();

        private Builder(String trackingId) {
            mTrackingId = trackingId;
        }

        public Builder setAdditionalParams(String key, String value) {
            mAdditionalParams.put(key, value);
            return this;
        }

        public PreloadInfo build() {
            return new PreloadInfo(this);
        }
    }
}
