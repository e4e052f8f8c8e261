/*
 * Stand-in for badoo's WeakHandler (served by no registry): posts delayed runnables through an
 * android.os.Handler on the main looper. Only the members the app calls.
 */
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

public class WeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }
}
