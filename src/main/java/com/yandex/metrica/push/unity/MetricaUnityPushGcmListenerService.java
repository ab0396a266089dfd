/*
 * Handles each incoming GCM push by restoring the saved metrics config, activating the library
 * with it when present, then initialising push support and passing the bundle on.
 */
package com.yandex.metrica.push.unity;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.push.YandexMetricaPush;
import com.yandex.metrica.push.gcm.MetricaGcmListenerService;

/**
 * YandexMetrica gcm listener service
 *
 * @see com.google.android.gms.gcm.GcmListenerService
 */
public class MetricaUnityPushGcmListenerService extends GcmListenerService {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Context context = getApplicationContext();

        // A fresh storage is read on every message; when no config is stored, activation is
        // skipped but the push is still processed.
        YandexMetricaConfig config = new MetricaConfigStorage(context).loadConfig();
        if (config != null) {
            YandexMetrica.activate(context, config);
        }
        YandexMetricaPush.init(context);
        new MetricaGcmListenerService().processPush(context, bundle);
    }
}
