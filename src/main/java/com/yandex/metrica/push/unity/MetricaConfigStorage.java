/*
 * Keeps a YandexMetricaConfig as one JSON string in a private SharedPreferences file, so it can be
 * rebuilt in a later process. saveConfig turns each config field into a JSONObject entry;
 * location, preload info and map fields become nested JSON strings through the helper converters.
 * loadConfig reads that string back and feeds each field into a new config builder through the
 * matching reverse converters. Fields left out on save are skipped on load, and a stored string
 * that cannot be parsed is deleted so later loads return null.
 */
package com.yandex.metrica.push.unity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.yandex.metrica.PreloadInfo;
import com.yandex.metrica.YandexMetricaConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricaConfigStorage {

    private static final String FILE_NAME = "ymp_unity_plugin";
    private static final String KEY_PREFS_CONFIG = "ymp_metrica_config";

    private static final String KEY_API_KEY = "apikey";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_SESSION_TIMEOUT = "session_timeout";
    private static final String KEY_ERROR_ENV = "error_env";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_PRELOAD_INFO = "preload_info";
    private static final String KEY_COLLECT_APPS = "collect_apps";
    private static final String KEY_LOGS = "logs";
    private static final String KEY_CRASH_ENABLED = "crash_enabled";
    private static final String KEY_CRASH_NATIVE_ENABLED = "crash_native_enabled";
    private static final String KEY_LOCATION_ENABLED = "location_enabled";

    private static final String KEY_PRELOAD_INFO_TRACKID = "trackid";
    private static final String KEY_PRELOAD_INFO_PARAMS = "params";

    private static final String KEY_LOCATION_ALT = "alt";
    private static final String KEY_LOCATION_LAT = "lat";
    private static final String KEY_LOCATION_LNG = "lng";
    private static final String KEY_LOCATION_TIME = "time";
    private static final String KEY_LOCATION_PROVIDER = "provider";
    private static final String KEY_LOCATION_ACCURACY = "accuracy";

    /**
     * Private preferences file holding the single serialized config string; every read and write
     * in this class goes through it.
     */
    private final SharedPreferences mSp;

    public MetricaConfigStorage(Context context) {
        mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds a Location from the text written by locationToJson. Longitude, latitude and time
     * are required, so a missing one or malformed text yields null rather than a partial location.
     * Absent accuracy or altitude come back as NaN from optDouble, and empty input returns null.
     */
    @Nullable
    private Location jsonToLocation(String jsonString) {
        Location location = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                location = new Location(jsonObject.optString(KEY_LOCATION_PROVIDER));
                location.setLongitude(jsonObject.getDouble(KEY_LOCATION_LNG));
                location.setLatitude(jsonObject.getDouble(KEY_LOCATION_LAT));
                location.setTime(jsonObject.getLong(KEY_LOCATION_TIME));
                location.setAccuracy((float)jsonObject.optDouble(KEY_LOCATION_ACCURACY));
                location.setAltitude(jsonObject.optDouble(KEY_LOCATION_ALT));
            } catch (JSONException ignored) {
                location = null;
            }
        }
        return location;
    }

    /**
     * Unlike the location parser, this lets JSONException escape, so a stored preload info without
     * a tracking id makes loadConfig discard the whole config. The params are a JSON string nested
     * inside the string value, hence the second parse through jsonToMap.
     */
    @Nullable
    private PreloadInfo jsonToPreloadInfo(String jsonString) throws JSONException {
        PreloadInfo preloadInfo = null;
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = new JSONObject(jsonString);
            PreloadInfo.Builder builder = PreloadInfo.newBuilder(jsonObject.getString(KEY_PRELOAD_INFO_TRACKID));
            HashMap<String, String> params = jsonToMap(jsonObject.optString(KEY_PRELOAD_INFO_PARAMS));
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.setAdditionalParams(entry.getKey(), entry.getValue());
                }
            }
            preloadInfo = builder.build();
        }
        return preloadInfo;
    }

    /**
     * Returns null for a null location. JSONObject.put rejects NaN and infinite doubles, so such a
     * field makes the whole result null, and the location key is then absent from the saved
     * config.
     */
    @Nullable
    private String locationToJson(Location location) {
        String jsonAsString = null;
        if (location != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_LOCATION_PROVIDER, location.getProvider());
                jsonObject.put(KEY_LOCATION_TIME, location.getTime());
                jsonObject.put(KEY_LOCATION_ACCURACY, location.getAccuracy());
                jsonObject.put(KEY_LOCATION_ALT, location.getAltitude());
                jsonObject.put(KEY_LOCATION_LNG, location.getLongitude());
                jsonObject.put(KEY_LOCATION_LAT, location.getLatitude());
                jsonAsString = jsonObject.toString();
            } catch (JSONException ignored) {}
        }
        return jsonAsString;
    }

    /**
     * Params are stored as the string produced by mapToJson, not as a nested object; with no
     * params mapToJson returns null and put leaves the params key out.
     */
    @Nullable
    private String preloadInfoToJson(PreloadInfo preloadInfo) {
        String jsonAsString = null;
        if (preloadInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_PRELOAD_INFO_TRACKID, preloadInfo.getTrackingId());
                jsonObject.put(KEY_PRELOAD_INFO_PARAMS, mapToJson(preloadInfo.getAdditionalParams()));
                jsonAsString = jsonObject.toString();
            } catch (JSONException ignored) {}
        }
        return jsonAsString;
    }

    private void addToJson(JSONObject jsonObject, String key, Object value) throws JSONException {
        jsonObject.put(key, value);
    }

    /**
     * Flattens one level of a JSON object into string pairs; values are read with optString, so a
     * nested object or number is kept as its text. Returns null for empty or unparsable input and
     * an empty map for "{}".
     */
    @Nullable
    private HashMap<String, String> jsonToMap(String jsonString) {
        HashMap<String, String> resultMap = null;
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                if (!json.equals(JSONObject.NULL)) {
                    resultMap = new HashMap<>();
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = json.optString(key);
                        if (value != null) {
                            resultMap.put(key, value);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return resultMap;
    }

    /**
     * Returns null for a null or empty map, so callers store nothing for that field. On KitKat and
     * later the JSONObject map constructor is used directly; older releases go through
     * prepareForJson first. For example a map of env to prod becomes {"env":"prod"}.
     */
    @Nullable
    private static String mapToJson(@Nullable Map map) {
        String json = null;
        if (map != null && map.size() != 0) {
            final Object data = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    new JSONObject(map) : prepareForJson(map);
            json = data.toString();
        }
        return json;
    }

    /**
     * Recursively turns arrays and collections into JSONArray and maps into JSONObject with keys
     * taken from toString, leaving other values as they are. The LinkedHashMap keeps the source
     * map's iteration order. Any exception during the conversion makes the call return null for
     * that value.
     */
    @VisibleForTesting
    @SuppressWarnings("unchecked")
    private static Object prepareForJson(Object value) {
        final Object result;
        if (value == null) {
            result = null;
        } else {
            try {
                if (value.getClass().isArray()) {
                    final int length = Array.getLength(value);
                    List arrayList = new ArrayList(length);
                    for (int i = 0; i < length; i++) {
                        arrayList.add(prepareForJson(Array.get(value, i)));
                    }
                    result = new JSONArray(arrayList);

                } else if (value instanceof Collection) {
                    final List list = new ArrayList(((Collection)value).size());
                    for (Object item : (Collection)value) {
                        list.add(prepareForJson(item));
                    }
                    result = new JSONArray(list);

                } else if (value instanceof Map) {
                    final Map<String, Object> newMap = new LinkedHashMap<>();
                    for (Map.Entry<Object, Object> entry : ((Map<Object, Object>)value).entrySet()) {
                        final String key = entry.getKey().toString();
                        if (key != null) {
                            newMap.put(key, prepareForJson(entry.getValue()));
                        }
                    }
                    result = new JSONObject(newMap);

                } else {
                    result = value;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    /**
     * Returns null when nothing has been saved, otherwise the rebuilt config, or null if parsing
     * failed.
     */
    @Nullable
    YandexMetricaConfig loadConfig() {
        String jsonConfig = mSp.getString(KEY_PREFS_CONFIG, null);
        return !TextUtils.isEmpty(jsonConfig) ? loadConfig(jsonConfig) : null;
    }

    @Nullable
    private YandexMetricaConfig loadConfig(String jsonString) {
        YandexMetricaConfig config = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The API key is mandatory: getString throws when it is missing, which lands in the
            // catch below and deletes the stored string.
            YandexMetricaConfig.Builder builder = YandexMetricaConfig.newConfigBuilder(jsonObject.getString(KEY_API_KEY));
            if (jsonObject.has(KEY_APP_VERSION)) {
                builder.setAppVersion(jsonObject.optString(KEY_APP_VERSION));
            }
            if (jsonObject.has(KEY_SESSION_TIMEOUT)) {
                builder.setSessionTimeout(jsonObject.getInt(KEY_SESSION_TIMEOUT));
            }
            // optString gives an empty string for an absent key, which jsonToMap turns into null,
            // so no error environment values are added.
            HashMap<String, String> errorEnv = jsonToMap(jsonObject.optString(KEY_ERROR_ENV));
            if (errorEnv != null && errorEnv.size() > 0) {
                for (Map.Entry<String, String> entry : errorEnv.entrySet()) {
                    builder.putErrorEnvironmentValue(entry.getKey(), entry.getValue());
                }
            }
            // A missing or unreadable location is passed on as null rather than failing the load.
            builder.setLocation(jsonToLocation(jsonObject.optString(KEY_LOCATION)));
            builder.setPreloadInfo(jsonToPreloadInfo(jsonObject.optString(KEY_PRELOAD_INFO)));
            if (jsonObject.has(KEY_COLLECT_APPS)) {
                builder.setCollectInstalledApps(jsonObject.optBoolean(KEY_COLLECT_APPS));
            }
            // The builder only offers a call to turn logging on, so a stored false leaves the
            // builder's default in place.
            if (jsonObject.has(KEY_LOGS) && jsonObject.optBoolean(KEY_LOGS)) {
                builder.setLogEnabled();
            }
            if (jsonObject.has(KEY_CRASH_ENABLED)) {
                builder.setReportCrashesEnabled(jsonObject.optBoolean(KEY_CRASH_ENABLED));
            }
            if (jsonObject.has(KEY_CRASH_NATIVE_ENABLED)) {
                builder.setReportNativeCrashesEnabled(jsonObject.optBoolean(KEY_CRASH_NATIVE_ENABLED));
            }
            if (jsonObject.has(KEY_LOCATION_ENABLED)) {
                builder.setTrackLocationEnabled(jsonObject.optBoolean(KEY_LOCATION_ENABLED));
            }
            config = builder.build();
        } catch (JSONException e) {
            // Removing the unreadable string makes the next load find nothing and return null at
            // once instead of failing again; apply writes asynchronously.
            mSp.edit().remove(KEY_PREFS_CONFIG).apply();
        }
        return config;
    }

    /**
     * Overwrites any earlier config under the single key. If building the JSON fails, the stack
     * trace is printed and nothing is saved.
     */
    public void saveConfig(YandexMetricaConfig config) {
        Log.d("1123", "save start");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_API_KEY, config.getApiKey());
            // When the app version is null, put removes the key, so loadConfig's has check skips
            // it.
            addToJson(jsonObject, KEY_APP_VERSION, config.getAppVersion());
            jsonObject.put(KEY_SESSION_TIMEOUT, config.getSessionTimeout());
            // A null from mapToJson leaves the key absent, which loadConfig reads back as an empty
            // string and then ignores.
            jsonObject.put(KEY_ERROR_ENV, mapToJson(config.getErrorEnvironment()));
            jsonObject.put(KEY_LOCATION, locationToJson(config.getLocation()));
            jsonObject.put(KEY_PRELOAD_INFO, preloadInfoToJson(config.getPreloadInfo()));
            jsonObject.put(KEY_COLLECT_APPS, config.isCollectInstalledApps());
            jsonObject.put(KEY_LOGS, config.isLogEnabled());
            jsonObject.put(KEY_CRASH_ENABLED, config.isReportCrashEnabled());
            jsonObject.put(KEY_CRASH_NATIVE_ENABLED, config.isReportNativeCrashEnabled());
            jsonObject.put(KEY_LOCATION_ENABLED, config.isTrackLocationEnabled());

            mSp.edit().putString(KEY_PREFS_CONFIG, jsonObject.toString()).apply();
            Log.d("1123", "save end apply");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
