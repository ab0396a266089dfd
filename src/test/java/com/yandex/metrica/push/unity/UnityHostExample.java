/*
 * Runs the save-then-push flow end to end with no assertions, so its only result is the log it
 * prints.
 */
package com.yandex.metrica.push.unity;

import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.YandexMetricaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host: the Unity side saves the activation config, then a push message arrives and
 * starts the service. Run with {@code mvn -B -q test -Dtest=UnityHostExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() {
        // Echoes every captured log line to standard output; otherwise ShadowLog only keeps the
        // lines in memory and the run shows nothing.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();

        new MetricaConfigStorage(context).saveConfig(YandexMetricaConfig.newConfigBuilder("example-api-key")
                .setAppVersion("1.0")
                .setSessionTimeout(30)
                .putErrorEnvironmentValue("build", "example")
                .build());

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "example-sender")
                .putExtra("message", "Hello from the example");
        // The config is saved before this call so that the activation line logged for the push
        // carries example-api-key; without a saved config, as the service test shows, no
        // activation is logged.
        Robolectric.buildService(MetricaUnityPushGcmListenerService.class, push).create().startCommand(0, 1);
    }
}
