/*
 * Checks what the push service does when a GCM receive intent starts it. With a saved config it
 * activates analytics with that config, and without one it skips activation; push init and message
 * processing happen in both cases. YandexMetrica, YandexMetricaPush and MetricaGcmListenerService
 * here only log under fixed tags, so each check searches Robolectric's captured log.
 */
package com.yandex.metrica.push.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.yandex.metrica.YandexMetricaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetricaUnityPushGcmListenerServiceTest {

    private void deliverPush() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "sender-1")
                .putExtra("message", "hello");
        // create runs the service's onCreate, then startCommand(0, 1) runs its onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(MetricaUnityPushGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushAfterSavedConfigActivatesWithItAndProcessesMessage() {
        Context context = RuntimeEnvironment.getApplication();
        new MetricaConfigStorage(context).saveConfig(YandexMetricaConfig.newConfigBuilder("saved-key").build());

        deliverPush();

        assertTrue(logged("YandexMetrica", "apiKey=saved-key"));
        // A single YandexMetricaPush line means push init ran exactly once for this message.
        assertEquals(1, ShadowLog.getLogsForTag("YandexMetricaPush").size());
        assertTrue(logged("MetricaGcmListener", "message=hello"));
    }

    @Test
    public void pushWithoutSavedConfigIsProcessedUnactivated() {
        deliverPush();

        assertTrue(ShadowLog.getLogsForTag("YandexMetrica").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("YandexMetricaPush").size());
        // The test expects from among the logged keys, so the sender must reach processPush inside
        // the extras bundle and not only as a separate argument.
        assertTrue(logged("MetricaGcmListener", "from=sender-1"));
        assertTrue(logged("MetricaGcmListener", "message=hello"));
    }
}
