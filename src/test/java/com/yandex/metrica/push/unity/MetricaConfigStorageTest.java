/*
 * Checks that MetricaConfigStorage keeps a YandexMetricaConfig in shared preferences. A saved
 * config loads back field by field in a new instance, and a later save overwrites an earlier one
 * whole. Hand-written JSON entries show which faults reject the whole entry and which drop only
 * one part. Robolectric gives each test a fresh application, so no preference carries over from
 * one test to the next.
 */
package com.yandex.metrica.push.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.yandex.metrica.PreloadInfo;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricaConfigStorageTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Opens the preference file that the raw-entry tests write to and inspect; those tests only
     * hold if the storage reads the key ymp_metrica_config from this file.
     */
    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("ymp_unity_plugin", Context.MODE_PRIVATE);
    }

    @Test
    public void savedConfigLoadsBackFromNewInstance() {
        // Every Location field the round trip must carry is set, with values held exactly by
        // double and float, so the delta-0 checks below compare exact values.
        Location location = new Location("gps");
        location.setLatitude(55.75);
        location.setLongitude(37.62);
        location.setTime(1700000000000L);
        location.setAccuracy(5.5f);
        location.setAltitude(17.123);
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("api-key")
                .setAppVersion("1.2")
                .setSessionTimeout(45)
                .putErrorEnvironmentValue("env", "prod")
                .setLocation(location)
                .setPreloadInfo(PreloadInfo.newBuilder("track-7").setAdditionalParams("source", "store").build())
                .setCollectInstalledApps(true)
                .setLogEnabled()
                .setReportCrashesEnabled(true)
                .setReportNativeCrashesEnabled(false)
                .setTrackLocationEnabled(true)
                .build();

        // Separate instances save and load, so the config can only come back through the
        // preferences and not through state held in one object.
        new MetricaConfigStorage(mContext).saveConfig(config);
        YandexMetricaConfig loaded = new MetricaConfigStorage(mContext).loadConfig();

        assertEquals("api-key", loaded.getApiKey());
        assertEquals("1.2", loaded.getAppVersion());
        assertEquals(45, loaded.getSessionTimeout());
        assertEquals(Collections.singletonMap("env", "prod"), loaded.getErrorEnvironment());
        Location loadedLocation = loaded.getLocation();
        assertEquals("gps", loadedLocation.getProvider());
        assertEquals(55.75, loadedLocation.getLatitude(), 0);
        assertEquals(37.62, loadedLocation.getLongitude(), 0);
        assertEquals(1700000000000L, loadedLocation.getTime());
        assertEquals(5.5f, loadedLocation.getAccuracy(), 0);
        assertEquals(17.123, loadedLocation.getAltitude(), 0);
        assertEquals("track-7", loaded.getPreloadInfo().getTrackingId());
        assertEquals(Collections.singletonMap("source", "store"), loaded.getPreloadInfo().getAdditionalParams());
        assertTrue(loaded.isCollectInstalledApps());
        assertTrue(loaded.isLogEnabled());
        assertTrue(loaded.isReportCrashEnabled());
        assertFalse(loaded.isReportNativeCrashEnabled());
        assertTrue(loaded.isTrackLocationEnabled());
    }

    @Test
    public void secondSaveReplacesFirst() {
        MetricaConfigStorage storage = new MetricaConfigStorage(mContext);
        storage.saveConfig(YandexMetricaConfig.newConfigBuilder("first").setAppVersion("1.0")
                .setPreloadInfo(PreloadInfo.newBuilder("track").build()).build());
        storage.saveConfig(YandexMetricaConfig.newConfigBuilder("second").build());

        YandexMetricaConfig loaded = new MetricaConfigStorage(mContext).loadConfig();

        assertEquals("second", loaded.getApiKey());
        // The first save set both of these fields and the second left them unset, so null here
        // shows that nothing from the earlier entry was merged into the new one.
        assertNull(loaded.getAppVersion());
        assertNull(loaded.getPreloadInfo());
    }

    @Test
    public void nothingSavedGivesNull() {
        assertNull(new MetricaConfigStorage(mContext).loadConfig());
    }

    @Test
    public void unreadableEntryGivesNullAndIsRemoved() {
        // The first entry has no apikey. The second has a preload_info, itself JSON nested as a
        // string, that holds only params. Both must make loadConfig return null and delete the
        // entry.
        String[] unreadable = {
                "{\"app_version\":\"1.0\"}",
                "{\"apikey\":\"key\",\"preload_info\":\"{\\\"params\\\":\\\"{}\\\"}\"}",
        };
        for (String json : unreadable) {
            // commit writes synchronously, so the entry is in place before the storage reads it;
            // the json argument to the asserts names the entry that failed.
            prefs().edit().putString("ymp_metrica_config", json).commit();

            assertNull(json, new MetricaConfigStorage(mContext).loadConfig());
            assertFalse(json, prefs().contains("ymp_metrica_config"));
        }
    }

    @Test
    public void locationWithoutLatIsDroppedAlone() {
        // Unlike the rejected entries, a location with no lat is expected to drop only the
        // location, while the apikey still loads.
        prefs().edit().putString("ymp_metrica_config",
                "{\"apikey\":\"key\",\"location\":\"{\\\"lng\\\":37.6,\\\"time\\\":1}\"}").commit();

        YandexMetricaConfig loaded = new MetricaConfigStorage(mContext).loadConfig();

        assertEquals("key", loaded.getApiKey());
        assertNull(loaded.getLocation());
    }
}
