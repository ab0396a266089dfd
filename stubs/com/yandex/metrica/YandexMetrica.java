/*
 * Stand-in for the analytics SDK's entry point, which no registry here serves. It sends nothing:
 * activate logs the config it is handed.
 */
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    /**
     * Only writes the config to the log; the real SDK's activate starts the library with it and
     * begins sending data.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate apiKey=" + config.getApiKey()
                + " appVersion=" + config.getAppVersion()
                + " sessionTimeout=" + config.getSessionTimeout()
                + " errorEnvironment=" + config.getErrorEnvironment()
                + " location=" + config.getLocation()
                + " preloadInfo=" + (config.getPreloadInfo() == null ? null
                        : config.getPreloadInfo().getTrackingId() + " " + config.getPreloadInfo().getAdditionalParams())
                + " collectInstalledApps=" + config.isCollectInstalledApps()
                + " logs=" + config.isLogEnabled()
                + " crashes=" + config.isReportCrashEnabled()
                + " nativeCrashes=" + config.isReportNativeCrashEnabled()
                + " trackLocation=" + config.isTrackLocationEnabled());
    }
}
