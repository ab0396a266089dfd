/*
 * Stand-in for the push SDK's GCM message handler, which no registry here serves: processPush logs
 * each key and value of the message it is handed, and shows nothing.
 */
package com.yandex.metrica.push.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class MetricaGcmListenerService {

    public void processPush(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Log.i("MetricaGcmListener", "processPush " + key + "=" + bundle.get(key));
        }
    }
}
