/*
 * Sets up the app process. Push registration runs in every process, while map, location, sharing,
 * HTTP and trace-client setup run only in the process named after the package. It keeps a list of
 * open activities so they can be finished together, caches one Trace per entity name, and sends
 * the user home and ends the process when the system language changes. Pushed custom messages are
 * handled on the main thread, may raise a local notification, and are always posted to the default
 * EventBus.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.google.gson.Gson;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UmengPushModel;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication {
    /**
     * Application context set in onCreate; showCustomMessageNotif builds its notification and
     * intent with it.
     */
    private Context mContext = null;
    /**
     * Assigned in onCreate, so getInstance returns null before the application object has been
     * created.
     */
    private static MainApplication mInstance;
    /**
     * Assigned only in initMainAppProcess, so it stays null in any other process of the app.
     */
    public static NotificationManager mNotificationManager;

    /**
     * Filled by addActivity and removeActivity. exit finishes every non-null entry but does not
     * empty the list.
     */
    private ArrayList<Activity> mActivitys = new ArrayList<Activity>();
    private PushAgent mPushAgent;
    /**
     * Created in onCreate on the main thread. Push callbacks post their work to it.
     */
    private Handler handler;
    private LBSTraceClient mClient;
    private Trace mTrace;
    private long mServiceId;
    private Activity mResumeActivity;
    private boolean mBikeIsRunningStatus = false;

    public Activity getmResumeActivity() {
        return mResumeActivity;
    }

    public void setmResumeActivity(Activity mResumeActivity) {
        this.mResumeActivity = mResumeActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = getApplicationContext();
        handler = new Handler();
        // Push setup runs before the process check, so it happens in every process of the app.
        initUmengPush();
        // getProcessName returns null when the pid is not found, and then main-process setup is
        // skipped.
        String processName = getProcessName(this, android.os.Process.myPid());
        // 只在主进程中初始化
        if (processName != null) {
            // Only the process whose name equals the package name runs the setup below.
            boolean defaultProcess = processName.equals(getPackageName());
            if (defaultProcess) {
                initMainAppProcess();
            }
        }
    }

    public void initMainAppProcess() {
        LogUtil.e("***********************************88888888888888******************************************");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(Constant.WEIXIN_PAY_APPID);

        Map.init(getApplicationContext());
        // Each location result gets the address attached to the coordinate and is published to
        // GlobalData, replacing its default position.
        MyLocation myLocation = new MyLocation(this, false, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                pMyLatLng.address = pAddress;
                GlobalData.setLatLng(pMyLatLng);

            }
        });

        // Starts the location request; results come back later through the listener above.
        myLocation.onLocation();
        ShareSDK.initSDK(this);
        GlobalData.mScreenWidth = Functions.getScreenWidth(this);
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        SharedPre sharedPre = SharedPre.getInstance(this);
        // Records the current system language so onConfigurationChanged can detect a change of
        // language.
        sharedPre.setLanguage(locale.getLanguage());
        // The HTTP base URL is configured here, so only the main process gets it.
        Constant.initializeHttp();

        // 轨迹鉴权
        mClient = new LBSTraceClient(getApplicationContext());
        mServiceId = 0L;
    }

    /**
     * Returns the cached Trace while its entity name matches. A different name builds a new one
     * from the current service id. For example, getTrace("a") twice returns the same object, then
     * getTrace("b") replaces it.
     */
    public Trace getTrace(String entityName) {

        if (mTrace == null || !entityName.equals(mTrace.getEntityName())) {
            mTrace = new Trace(mServiceId, entityName, false);
        }
        return mTrace;
    }


    public LBSTraceClient getClient() {
        return mClient;
    }

    public long getServiceId() {
        return mServiceId;
    }

    public boolean getBikeIsRunningStatus() {
        return mBikeIsRunningStatus;
    }

    public void setBikeIsRunningStatus(boolean mBikeIsRunningStatus) {
        this.mBikeIsRunningStatus = mBikeIsRunningStatus;
    }

    /**
     * Scans the running processes for the pid and returns its name. It returns null when the list
     * is unavailable or holds no match.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static MainApplication getInstance() {

        return mInstance;
    }

    public static NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }

    public void addActivity(Activity pActivity) {
        mActivitys.add(pActivity);
    }

    public void removeActivity(Activity pActivity) {
        mActivitys.remove(pActivity);
    }

    /**
     * Clearing the cached trace makes the next getTrace build a fresh one. Then every tracked
     * activity is finished.
     */
    public void exit() {
        this.mTrace = null;
        for (Activity activity : mActivitys) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change of language code acts here. For example, a stored "en" with a new locale
        // "zh" triggers the restart, while a rotation keeps the same language and passes through.
        if (!newConfig.locale.getLanguage().equals(SharedPre.getInstance(this).getLanguage())) {
            SharedPre.getInstance(this).setLanguage(newConfig.locale.getLanguage());

            // The new language is stored first, so after the restart the stored value already
            // matches and this branch does not fire again.
            exit();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Ends the process after going to the home screen, so the next launch starts with the
            // new language.
            System.exit(0);
        }
    }

    /**
     * Reads the device id from the telephony service and returns it unchanged.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // 获取IMEI码
        String imei = telephonyManager.getDeviceId();

        return imei;
    }

    /**
     * Registers the push agent with a resource package name and the message handler below. A
     * successful registration only logs the device token, and a failure is ignored.
     */
    private void initUmengPush() {
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setResourcePackageName("com.fennovel.app");
        mPushAgent.setDebugMode(false);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posts to the main-thread handler, so click tracking, the notification and the
                // EventBus post all run there.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        boolean isClickOrDismissed = true;
                        if (isClickOrDismissed) {
                            // 自定义消息的点击统计
                            UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        } else {
                            // 自定义消息的忽略统计
                            UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
                        }

                        LogUtil.e("友盟自定义消息：" + msg.custom);
                        // A notification is raised only when the payload is non-empty and contains
                        // the text "content".
                        if (!msg.custom.isEmpty()) {
                            if (msg.custom.contains("content")) {
                                showCustomMessageNotif(msg.custom);
                            }
                        }
                        // Posted for every custom message whatever its payload, tagged with code 4
                        // and "bluetoothlockbike" so subscribers can recognise it.
                        EventBusModel<String> eventBusModel = new EventBusModel<>(4);
                        eventBusModel.flag = "bluetoothlockbike";
                        eventBusModel.caller = "bluetoothlockbike";
                        EventBus.getDefault().post(eventBusModel);
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogUtil.e("友盟通知栏样式：" + msg.custom);
                // builder_id 1 selects the custom layout below. Any other id, including the
                // default 0, falls back to the library's standard notification.
                switch (msg.builder_id) {
                    case 1:

                        Notification.Builder builder = new Notification.Builder(context);
                        // The custom layout is filled from the message's title, text and icons.
                        // The same small icon id is set on both the view and the builder.
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        return builder.getNotification();
                    default:
                        //默认为0，若填写的builder_id并不存在，也使用默认。
                        return super.getNotification(context, msg);
                }
            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.e("MyAppLication", "deviceToken=" + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    /**
     * 自定义消息通知
     *
     * @param pContentObject
     */
    private void showCustomMessageNotif(String pContentObject) {
        Gson gson = new Gson();
        // Parses the payload JSON into UmengPushModel; its content becomes both the notification
        // text and the ticker.
        UmengPushModel mUmengPush = gson.fromJson(pContentObject, UmengPushModel.class);
        String content = mUmengPush.getContent();
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setContentTitle(LanguageUtil.getInstance().getString("app_name"));
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        //设置点击跳转到指定界面
        Intent intent = new Intent(mContext, MainActivity.class);
        //点击返回应用需要传递的键值对
        intent.putExtra("endTrip", true);
        // Tapping the notification opens MainActivity with the extra endTrip set to true.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.setContentIntent(pendingIntent);
        //点击之后，通知消失
        Notification notification = builder.build();
        // Adds the default sound on top of whatever defaults the builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;//设置声音

        // The fixed id 0 means each new notification replaces the previous one rather than
        // stacking.
        mNotificationManager.notify(0, notification);
    }
}
