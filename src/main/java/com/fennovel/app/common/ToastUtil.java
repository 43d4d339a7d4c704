/*
 * Keeps the last toast in a static field so that each call cancels it before showing its own, and
 * posts the work to the main thread when called from any other thread.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a toast from any thread; a new toast replaces the one still showing.
 */
public class ToastUtil {
    private static Toast mToast;

    public static void showToast(Context pContext, String pText) {
        showToast(pContext, pText, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context pContext, final String pText, final int pDuration) {
        // The static toast can outlive the calling screen, so it is built on the application
        // context, not the one passed in.
        final Context vContext = pContext.getApplicationContext();
        Runnable vShow = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(vContext, pText, pDuration);
                mToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            vShow.run();
        } else {
            new Handler(Looper.getMainLooper()).post(vShow);
        }
    }
}
