// Stand-in for Umeng push (com.umeng.message.PushAgent): registration (a device token made once
// and kept in the app's preferences), the message handler the push service delivers messages to
// (getMessageHandler().handleMessage), and the aliases of this device per alias type. There is no
// push server here: the aliases are kept in this process. Callbacks come on a worker thread, as
// from the real service.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "PushAgent");
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<String, Set<String>> mAliases = new HashMap<String, Set<String>>();
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private String mResourcePackageName;
    private boolean mDebugMode;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setResourcePackageName(String packageName) {
        mResourcePackageName = packageName;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void register(final IUmengRegisterCallback callback) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(getRegistrationId());
            }
        });
    }

    /** The device token, made at the first registration. */
    public synchronized String getRegistrationId() {
        SharedPreferences prefs = mContext.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = prefs.getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs.edit().putString("device_token", token).apply();
        }
        return token;
    }

    public void addAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(alias) || isEmpty(type)) {
                    callBack.onMessage(false, "alias or type is empty");
                    return;
                }
                synchronized (mAliases) {
                    Set<String> set = mAliases.get(type);
                    if (set == null) {
                        set = new LinkedHashSet<String>();
                        mAliases.put(type, set);
                    }
                    set.add(alias);
                }
                callBack.onMessage(true, "alias " + alias + " added to " + type);
            }
        });
    }

    /** Removing an alias the device does not hold succeeds too, as nothing is left to remove. */
    public void removeAlias(final String alias, final String type, final UTrack.ICallBack callBack) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                if (isEmpty(alias) || isEmpty(type)) {
                    callBack.onMessage(false, "alias or type is empty");
                    return;
                }
                synchronized (mAliases) {
                    Set<String> set = mAliases.get(type);
                    if (set != null) {
                        set.remove(alias);
                    }
                }
                callBack.onMessage(true, "alias " + alias + " removed from " + type);
            }
        });
    }

    /** The aliases this device holds for the type. */
    public Set<String> getAliases(String type) {
        synchronized (mAliases) {
            Set<String> set = mAliases.get(type);
            return set == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(set);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
