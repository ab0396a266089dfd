/*
 * Stand-in for the push SDK's entry point, which no registry here serves: init logs that push is
 * initialised for the app it is handed.
 */
package com.yandex.metrica.push;

import android.content.Context;
import android.util.Log;

public final class YandexMetricaPush {

    private YandexMetricaPush() {
    }

    public static void init(Context context) {
        Log.i("YandexMetricaPush", "push initialised for " + context.getPackageName());
    }
}
