// Stand-in for Umeng push (com.umeng.message.UTrack): click/dismiss statistics of messages (kept
// in this process and logged; there is no statistics server here) and the alias callback type.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static UTrack sInstance;

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }

    public static synchronized UTrack getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UTrack();
        }
        return sInstance;
    }

    public void trackMsgClick(UMessage msg) {
        Log.d("UTrack", "click " + msg.msg_id);
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.d("UTrack", "dismiss " + msg.msg_id);
    }
}
