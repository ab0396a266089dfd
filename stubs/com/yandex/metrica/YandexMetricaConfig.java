/*
 * Stand-in for the analytics SDK's activation config, which no registry here serves: it keeps what
 * its builder is given, with only the members this plug-in calls. Unset values stay null, 0 or false.
 */
package com.yandex.metrica;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

public class YandexMetricaConfig {

    private final String mApiKey;
    private final String mAppVersion;
    private final int mSessionTimeout;
    private final Map<String, String> mErrorEnvironment;
    private final Location mLocation;
    private final PreloadInfo mPreloadInfo;
    private final boolean mCollectInstalledApps;
    private final boolean mLogEnabled;
    private final boolean mReportCrashEnabled;
    private final boolean mReportNativeCrashEnabled;
    private final boolean mTrackLocationEnabled;

    private YandexMetricaConfig(Builder builder) {
        mApiKey = builder.mApiKey;
        mAppVersion = builder.mAppVersion;
        mSessionTimeout = builder.mSessionTimeout;
        mErrorEnvironment = new HashMap<>(builder.mErrorEnvironment);
        mLocation = builder.mLocation;
        mPreloadInfo = builder.mPreloadInfo;
        mCollectInstalledApps = builder.mCollectInstalledApps;
        mLogEnabled = builder.mLogEnabled;
        mReportCrashEnabled = builder.mReportCrashEnabled;
        mReportNativeCrashEnabled = builder.mReportNativeCrashEnabled;
        mTrackLocationEnabled = builder.mTrackLocationEnabled;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public String getApiKey() {
        return mApiKey;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public int getSessionTimeout() {
        return mSessionTimeout;
    }

    public Map<String, String> getErrorEnvironment() {
        return mErrorEnvironment;
    }

    public Location getLocation() {
        return mLocation;
    }

    public PreloadInfo getPreloadInfo() {
        return mPreloadInfo;
    }

    public boolean isCollectInstalledApps() {
        return mCollectInstalledApps;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    public boolean isReportCrashEnabled() {
        return mReportCrashEnabled;
    }

    public boolean isReportNativeCrashEnabled() {
        return mReportNativeCrashEnabled;
    }

    public boolean isTrackLocationEnabled() {
        return mTrackLocationEnabled;
    }

    public static class Builder {

        private final String mApiKey;
        private String mAppVersion;
        /**
         * Stays 0 when unset and is stored as given, while the real SDK uses a ten-second session
         * timeout by default.
         */
        private int mSessionTimeout;
        private final Map<String, String> mErrorEnvironment = new HashMap<>();
        private Location mLocation;
        private PreloadInfo mPreloadInfo;
        private boolean mCollectInstalledApps;
        private boolean mLogEnabled;
        /**
         * Stays false unless set here, whereas the real SDK reports crashes by default.
         */
        private boolean mReportCrashEnabled;
        private boolean mReportNativeCrashEnabled;
        private boolean mTrackLocationEnabled;

        private Builder(String apiKey) {
            mApiKey = apiKey;
        }

        public Builder setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public Builder setSessionTimeout(int sessionTimeout) {
            mSessionTimeout = sessionTimeout;
            return this;
        }

        public Builder putErrorEnvironmentValue(String key, String value) {
            mErrorEnvironment.put(key, value);
            return this;
        }

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public Builder setPreloadInfo(PreloadInfo preloadInfo) {
            mPreloadInfo = preloadInfo;
            return this;
        }

        public Builder setCollectInstalledApps(boolean collectInstalledApps) {
            mCollectInstalledApps = collectInstalledApps;
            return this;
        }

        public Builder setLogEnabled() {
            mLogEnabled = true;
            return this;
        }

        public Builder setReportCrashesEnabled(boolean enabled) {
            mReportCrashEnabled = enabled;
            return this;
        }

        public Builder setReportNativeCrashesEnabled(boolean enabled) {
            mReportNativeCrashEnabled = enabled;
            return this;
        }

        public Builder setTrackLocationEnabled(boolean enabled) {
            mTrackLocationEnabled = enabled;
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(this);
        }
    }
}
