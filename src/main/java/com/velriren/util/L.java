package com.velriren.util;

import android.util.Log;

/** Debug log lines of the app under one tag. */
public class L {
    public static void m(String message) {
        Log.d("Prilano", message);
    }
}
