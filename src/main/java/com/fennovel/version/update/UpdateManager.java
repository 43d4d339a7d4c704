package com.fennovel.version.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在每个新开的页面中都要进行的操作:
 * UpdateManager manager = new UpdateManager(this);
 * manager.setCallBack(new UpdateManager.ICallBack() {
 *
 * @Override public void callBack(Dialog pDialog) {
 * if(pDialog!=null){
 * pDialog.dismiss();
 * }
 * }
 * });
 */
public class UpdateManager {
    public static final String DOWNLOAD_FOLDER_NAME = "download";
    /**
     * Message "what" value that progressRunnable sends and downLoadHandler accepts; messages with
     * any other value are ignored.
     */
    public static final int HANDLE_DOWNLOAD = 0x0B;
    private static final String TAG = "version";
    private Context mContext;
    private int mLocalVersion;
    private String mVersionName;
    private String mCreationTime;
    private String mContent;
    private String mFileName;
    private String mVersionNo;
    private String mVersionCode;
    /**
     * Holds the last result of isUpdate, so a call made while mVersionCode is still null returns
     * this value (false until a response has set it).
     */
    private boolean mIsUpdateVersion = false;
    private String mVersionUrl;
    private DownloadManager mManager;
    private Dialog mDialog;
    /**
     * Version code the user chose to skip; isUpdate reloads it from UpdateShare on every check,
     * and the cancel button overwrites it.
     */
    private int mIgnoreVersionCode;
    private CheckBox mCbIgnore;
    public ICallBack mICallBack;
    private DownloadCompleteReceiver mCompleteReceiver;
    private Dialog mProDialog;
    private long mDownloadId;
    private DownloadChangeObserver downloadObserver;
    /**
     * Source of every user-visible text in both dialogs and in the toasts, looked up by key such
     * as "versionUpdateTitle"; a missing key yields null text.
     */
    public Map<String, String> mStringMap;
    private TextView mLoadPercent;
    private ProgressBar mDownloadPer;
    /**
     * Back-press marker for the update dialog: true for about one second after a consumed back
     * press, so a second press in that window reaches mICallBack.
     */
    private boolean flag = false;
    private ICloseDialoger mICloseDialoger;
    /**
     * Created on the constructing thread and used only to post the one-second reset of flag.
     */
    private Handler handler = new Handler();

    /**
     * @param context 活动的引用
     */
    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Same as the one-argument constructor, but also registers the listener whose closeDialog runs
     * when the version request finishes, whether it succeeds or fails.
     */
    public UpdateManager(Context context, ICloseDialoger pICloseDialog) {
        this.mContext = context;
        mICloseDialoger = pICloseDialog;
    }

    public void setStopDialog(ICloseDialoger stopDialog) {
        mICloseDialoger = stopDialog;
    }

    //将回调方法定义在全局位置
    public void setCallBack(ICallBack pICallBack) {
        mICallBack = pICallBack;
    }


    /**
     * 通过发送http请求获取服务器最新版本的数据信息
     * 在主页上mode 为0
     * 在设置页面 mode 为 1
     */
    public void checkUpdate(String pUrl, final int pMode) {
        // pMode 0 is the silent check from the home page, and 1 is the manual check from settings;
        // only mode 1 shows failure toasts, and the ignore checkbox is hidden in mode 1. A new
        // RequestQueue is built on each call and stopped in whichever callback runs, so no queue
        // outlives its single request.
        Log.e("UpdateManager", "--pUrl--: " + pUrl);
        //创建一个发送http请求的请求队列
        final RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        //创建一个http网络获取json格式数据的请求
        JsonObjectRequest request = new JsonObjectRequest(pUrl,
                null, //这里写null就表示是 GET请求
                new Response.Listener<JSONObject>() {
                    //接收到返回数据时的回调
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response runs on the main thread, so the toasts and dialogs below
                        // can be shown directly.
                        requestQueue.stop();
                        //回调后取消dialog
                        if (mICloseDialoger != null) {
                            mICloseDialoger.closeDialog();
                        }
                        Log.e("UpdateManager", "--response--: " + response.toString());
                        try {
                            // A missing "code" or any missing key inside "data" throws
                            // JSONException and jumps to the catch block, so no partial update
                            // prompt is shown. When code is not 0, the version fields keep
                            // whatever an earlier response on this instance stored, and isUpdate
                            // still runs on them.
                            int code = response.getInt("code");
                            if (code == 0) {
                                //缺少键值对就会直接抛出异常
                                JSONObject vJsonObject = response.getJSONObject("data");
                                mVersionName = vJsonObject.getString("appName");
                                mCreationTime = vJsonObject.getString("creationDate");
                                mContent = vJsonObject.getString("newContent");
                                mFileName = vJsonObject.getString("fileName");
                                mVersionNo = vJsonObject.getString("versionNo");
                                mVersionCode = vJsonObject.getString("versionCode");
                                mVersionUrl = vJsonObject.getString("downUrl");
                                Log.e("UpdateManager", "--mVersionUrl--: " + mVersionUrl);
                            } else if (pMode != 0) {//如果返回不是0,且是点击的检测更新按钮,就提示无更新
                                if (code == 1003) {
                                    Toast.makeText(mContext, mStringMap.get("version_is_latest"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // If the lookup fails, vPackageName stays null and isUpdate's own
                            // lookup then fails too, leaving mLocalVersion at its previous value
                            // (0 at first).
                            String vPackageName = null;
                            try {
                                vPackageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (isUpdate(vPackageName, pMode)) {//有更新
                                // Throws ClassCastException if the manager was built with a
                                // non-Activity Context; the isFinishing check keeps a dialog from
                                // being shown on an Activity that is closing.
                                Activity vActivity = (Activity) mContext;
                                if (!vActivity.isFinishing()) {
                                    //弹出更新提示dialog
                                    showNoticeDialog(pMode);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures are reported only for the manual check; the silent
                            // home-page check fails without telling the user.
                            if (pMode == 1) {
                                Toast.makeText(mContext, mStringMap.get("version_operation_failed"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    //发生异常时的回调
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                        //回调后取消dialog
                        if (mICloseDialoger != null) {
                            mICloseDialoger.closeDialog();
                        }
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        //点击检测更新按钮时,发生异常就提示操作失败
                        if (pMode == 1) {
                            Toast.makeText(mContext, mStringMap.get("version_operation_failed"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        //先将http请求添加到可执行的队列中,然后队列就会自动的帮我们发出get请求,执行httpjson请求;
        requestQueue.add(request);
    }

    /**
     * 比较服务器版本与本地版本的信息
     *
     * @param pPackageName
     * @param mode
     * @return 返回值为true需要更新，false不需要更新
     */
    protected boolean isUpdate(String pPackageName, int mode) {
        // The result depends on three values: the server code, the installed versionCode and the
        // ignored code. Example: server 12, local 10, ignored 12 gives false in mode 0 but true in
        // mode 1, because a manual check does not honour the ignore setting. Server 10 and local
        // 10 in mode 1 gives false and the "latest" toast.
        if (mVersionCode != null) {
            //比较服务器版本和本地版本的信息
            int vServerVersion = Integer.parseInt(mVersionCode);
            //获取本地版本的信息
            try {
                // The installed versionCode is read on each call, so a reinstall between checks is
                // picked up.
                mLocalVersion = mContext.getPackageManager().getPackageInfo(pPackageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //获取sp内保存的忽略版本
            mIgnoreVersionCode = UpdateShare.getInstance(mContext).getVersionCode();
            // Both conditions must hold for an automatic prompt: a strictly higher server code,
            // and one the user has not chosen to skip.
            if (vServerVersion > mLocalVersion && vServerVersion != mIgnoreVersionCode) {
                //服务器版本高,且不是被忽略的版本
                mIsUpdateVersion = true;
            } else if (mode == 1) {//如果是在点击检测更新按钮时
                // Reached in mode 1 only when the first test failed, so a lower-or-equal server
                // code shows the "latest" toast, and a higher but ignored code still prompts.
                if (mLocalVersion >= vServerVersion) {
                    mIsUpdateVersion = false;
                    Toast.makeText(mContext, mStringMap.get("version_is_latest"), Toast.LENGTH_SHORT).show();
                } else if (mLocalVersion < vServerVersion) {
                    mIsUpdateVersion = true;
                }
            } else {
                mIsUpdateVersion = false;
            }
        }
        //返回是否需要更新的结果
        return mIsUpdateVersion;
    }

    /**
     * Builds the prompt from a custom layout, fills its texts from mStringMap and keeps the dialog
     * in mDialog and the checkbox in mCbIgnore, so the button listeners can reach them later. It
     * must run after a successful response, since the version code, content and file name come
     * from those fields.
     */
    protected void showNoticeDialog(int pMode) {
        LayoutInflater vInflater = LayoutInflater.from(mContext);
        //弹窗主view
        LinearLayout layout = (LinearLayout) vInflater.inflate(R.layout.version_update_dialog, null);
        //WiFi连接标识
        ImageView vIvWIFI = (ImageView) layout.findViewById(R.id.version_update_wifi_indicator);
        vIvWIFI.setContentDescription(mStringMap.get("versionGprsCondition"));

        TextView tvTitle = (TextView) layout.findViewById(R.id.version_update_dialog_title);
        tvTitle.setText(mStringMap.get("versionUpdateTitle"));
        TextView tvIgnore = (TextView) layout.findViewById(R.id.version_update_id_ignore);
        tvIgnore.setText(mStringMap.get("versionIgnore"));

        NetworkInfo vNetwork = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The mobile-data warning icon shows only when a network is active and it is not Wi-Fi;
        // with no active network it keeps its layout visibility.
        if (vNetwork != null && vNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
            vIvWIFI.setVisibility(View.VISIBLE);
        }
        Button vBtnOk = (Button) layout.findViewById(R.id.version_update_id_ok);
        vBtnOk.setText(mStringMap.get("versionUpdateNow"));
        Button vBtnCancel = (Button) layout.findViewById(R.id.version_update_id_cancel);
        vBtnCancel.setText(mStringMap.get("versionNotNow"));
        mCbIgnore = (CheckBox) layout.findViewById(R.id.version_update_id_check);
        mCbIgnore.setText(mStringMap.get("versionIgnore"));
        TextView vContent = (TextView) layout.findViewById(R.id.version_update_content);
        TextView vVersion = (TextView) layout.findViewById(R.id.version);


        //创建弹出框，然后设置自定义view
        mDialog = new AlertDialog.Builder(mContext).create();
        //监听返回键
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {


            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN half of the back key is examined, so each press is counted
                // once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // A reset is posted on every press, so the window for the second press is one
                    // second from the latest press.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flag = false;
                        }
                    }, 1000);
                    // With a callback set, back presses are always consumed, and the dialog closes
                    // only if the callback dismisses it. Without a callback, returning false
                    // leaves the dialog's default back handling in place.
                    if (mICallBack != null) {
                        if (flag) {
                            mICallBack.callBack(mDialog);
                        }
                        flag = true;
                        return true;
                    }
                }
                return false;
            }
        });
        //显示出创建好的dialog
        mDialog.show();
        // setContentView is called after show() because the AlertDialog window is only set up once
        // the dialog is shown.
        mDialog.getWindow().setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);//点击外部不隐藏

        //如果是点击检测更新按钮，则"忽略此版本"一直消失
        if (pMode == 1) {
            mCbIgnore.setVisibility(View.GONE);
        }
        if ((mVersionNo != null) && (mCreationTime != null)) {
            // The format string from "app_version" decides where the version number, the line
            // break and the creation date appear; it must take three string arguments.
            vVersion.setText(String.format(mStringMap.get("app_version"),mVersionNo, "\n", mCreationTime));
        }

        if (mContent != null) {
            //将html格式重新换成字符串格式,来让textview显示,不包含标签的文字
            CharSequence charSequence = Html.fromHtml(mContent);
            vContent.setText(charSequence);
        }

        vBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击好,就去更新软件，会带自己的下载器
                mDialog.dismiss();
                toDownloadService();
            }
        });
        vBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //消失dialog，不更新软件
                if (mCbIgnore.isChecked()) {
                    // The ignored code is saved only when the user dismisses the prompt with the
                    // box ticked; choosing update never saves it.
                    mIgnoreVersionCode = Integer.parseInt(mVersionCode);
                    UpdateShare.getInstance(mContext).saveVersionCode(mIgnoreVersionCode);
                    Log.d(TAG, "onClick: " + mCbIgnore.isChecked());
                    mDialog.dismiss();
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * The progress dialog is skipped for a finishing Activity, but the download still starts, so
     * it can go on in the background without a visible dialog.
     */
    private void toDownloadService() {
        Activity vActivity = (Activity) mContext;
        if (!vActivity.isFinishing()) {
            showDownLoadDialog();
        }
        //立即下载
        initApkData();
    }

    /**
     * 显示下载进度的弹出框
     */
    private void showDownLoadDialog() {
        //因为需要再布局内加入下载显示的百分比进度数字,所以需要自己动态加载一个布局
        LayoutInflater vInflater = LayoutInflater.from(mContext);
        //弹窗主view
        LinearLayout layout = (LinearLayout) vInflater.inflate(R.layout.version_download_dialog, null);
        // The texts are filled before show(), and the progress bar and percent label are kept in
        // fields so that downLoadHandler can update them later.
        TextView tvWaitHint = (TextView) layout.findViewById(R.id.version_update_dialog_title);
        tvWaitHint.setText(mStringMap.get("version_common_wait"));
        TextView tvDownloading = (TextView) layout.findViewById(R.id.version);
        tvDownloading.setText(mStringMap.get("version_common_downloading"));


        //加入这两个控件
        mDownloadPer = (ProgressBar) layout.findViewById(R.id.download_progress);
        mLoadPercent = (TextView) layout.findViewById(R.id.load_percent);
        //隐藏的控件/取消的控件
        TextView vHidden = (TextView) layout.findViewById(R.id.fill_hidden);
        vHidden.setText(mStringMap.get("version_common_hide"));
        TextView vCancle = (TextView) layout.findViewById(R.id.fill_cancle);
        vCancle.setText(mStringMap.get("version_common_action_cancel"));

        //创建弹出框，然后设置自定义view
        mProDialog = new AlertDialog.Builder(mContext).create();
        vHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏弹出框,下载继续在后台进行
                dismissDialog();
            }
        });
        vCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mManager stays null when the URL was handed to a viewer instead of the
                // DownloadManager, and then cancel only closes the dialog. Otherwise remove stops
                // the download and deletes it by the id from enqueue.
                if (mManager != null) {
                    mManager.remove(mDownloadId);
                }
                dismissDialog();
            }
        });
        //显示出创建好的dialog
        mProDialog.show();
        mProDialog.getWindow().setContentView(layout);
        mProDialog.setCanceledOnTouchOutside(false);//点击外部不隐藏
    }

    //注销掉内容观察者,隐藏进度条的弹出框
    private void dismissDialog() {
        // Hiding the dialog also stops the progress polling and the observer, so a hidden download
        // continues without further progress updates on screen.
        unregisterContentObserver();
        if (mProDialog.isShowing()) {
            mProDialog.dismiss();
        }
    }

    /**
     * Returns the app_name string resource from mContext.
     */
    public String getApkName() {
        return mContext.getString(R.string.app_name);
    }


    /**
     * 初始化下载的数据
     */
    private void initApkData() {
        // Nothing happens without a download URL from the response. The completion receiver is
        // registered before the branch, so it is registered on both paths.
        if (mVersionUrl != null) {
            //动态注册广播,然后去下载
            mCompleteReceiver = new DownloadCompleteReceiver();
            mContext.registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // When the system download provider is unavailable, the URL is opened with ACTION_VIEW
            // in whatever app handles it. NEW_TASK lets startActivity run from a Context outside
            // an Activity task.
            if (!isDownloadManagerAvailable(mContext)) {//检测下载器是否可用
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(mVersionUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(content_url);
                mContext.startActivity(intent);
            } else {
                startDownload();
            }
        }
    }

    /**
     * Built by the DownloadChangeObserver constructor and shut down by unregisterContentObserver,
     * so it exists only while a download is being observed.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Receives change notifications for the downloads content, delivered through downLoadHandler.
     * Its only job is to start the progress poll on the first change.
     */
    private class DownloadChangeObserver extends ContentObserver {
        private ScheduledFuture<?> mProgressTask;

        public DownloadChangeObserver() {
            super(downLoadHandler);
            //创建一个线程池
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();

        }

        @Override
        public void onChange(boolean selfChange) {

            //每2秒启动一次的定时器,循环执行,只启动一次
            if (mProgressTask == null) {
                // The null check keeps repeated change notifications from scheduling extra tasks.
                // The first poll runs at once and then every 2 seconds until the executor is shut
                // down.
                mProgressTask = scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 2, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * 用于UI的Handler，展示百分比
     */
    public Handler downLoadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 这里是用来显示文字的,也就是下载进度的百分比
                case HANDLE_DOWNLOAD://在下载没有完成的时候
                    // Skips the default {-1, -1, 0} result and any unknown total size, which
                    // avoids a division by zero.
                    if (msg.arg1 >= 0 && msg.arg2 > 0) {
                        // Example: arg1 512 and arg2 2048 give per 0.25, so the bar is set to 25
                        // and the label reads "25%".
                        float per = 1.0f * msg.arg1 / msg.arg2;
                        //转化为百分数,因为要x100,所以乘以100.0f
                        mDownloadPer.setProgress((int) (per * 100.0f));
                        mLoadPercent.setText((int) (per * 100.0f) + "%");
                        // Exact equality holds only when the downloaded bytes equal the total,
                        // which closes the dialog and stops the polling.
                        if (per == 1.0f) {
                            dismissDialog();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 得到由3个元素组成的int[]:
     * 迄今为止已下载的字节数,
     * 字节总数,
     * 下载的当前状态。
     */
    private int[] getBytesAndStatus(long downloadId) {

        // Default is -1 bytes, -1 total and status 0; it is returned unchanged when the query
        // finds no row for the id, for example after the download was removed.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        //Query查询ID为downloadId的下载进度。
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = mManager.query(query);
            // Only the first row is read, since the filter matches a single id. The finally block
            // closes the cursor even when a column lookup throws.
            if (c != null && c.moveToFirst()) {
                //COLUMN_BYTES_DOWNLOADED_SO_FAR获得迄今为此已下载的字节
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                //COLUMN_TOTAL_SIZE_BYTES获得文件中每一个下载项目的大小
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                //COLUMN_STATUS 获得当前状态的下载的标志。
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the executor thread, which must not touch views, so the counts go to
            // downLoadHandler as arg1 and arg2 and the status as the message object.
            int[] bytesAndStatus = getBytesAndStatus(mDownloadId);
            //把信息发送给UI线程,并在里面更新显示
            downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]));

        }
    };

    /**
     * 正式启动下载逻辑
     */
    private void startDownload() {
        // The public Downloads folder is created if it is missing, because the request below
        // writes mFileName there.
        File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        //创建下载器,创建类的实例的下载管理器的下载服务
        mManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The observer has to exist before registerContentObserver, which does nothing while
        // downloadObserver is null. Building it also creates the polling executor.
        downloadObserver = new DownloadChangeObserver();
        //注册内容观察者
        registerContentObserver();
        //获取下载的实例请求,执行动作的APK的下载请求,并指定下载路径
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(mVersionUrl));
        //set TYPE
        downloadRequest.setMimeType("application/vnd.android.package-archive");
        //如果API等级小于11,setNotificationVisibility不可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //设置这个下载的可见性为可见，指示一个持续的通知显示在下载时，并通知完全完成后消失。
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        }
        //如果API等级小于11，allowScanningByMediaScanner不可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //允许通过媒体扫描仪扫描下载的文件。EXTERNAL_CONTENT_URI.
            downloadRequest.allowScanningByMediaScanner(); //可以被扫描到的。
        }
        // The file name comes from the server's "fileName" field and is used as given.
        downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
        //允许在移动网络和WiFi上下载。
        downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        downloadRequest.setVisibleInDownloadsUi(true);
        //设置下载消息的标题
        downloadRequest.setTitle(mContext.getString(R.string.app_name));
        //设置唯一标识  下载请求入队并更新相应的下载请求项目目前正在数据库中。
        mDownloadId = mManager.enqueue(downloadRequest);
    }

    /**
     * 注册内容观察者
     */
    private void registerContentObserver() {
        if (downloadObserver != null) {
            // false for notifyForDescendants means only changes reported on this exact URI reach
            // onChange.
            mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    /**
     * 注销内容观察者
     */
    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(downloadObserver);
            // shutdownNow cancels the running 2-second poll. The executor always exists here,
            // because it is created together with downloadObserver.
            scheduledExecutorService.shutdownNow();
        }
    }

    public boolean isDownloadManagerAvailable(Context context) {
        try {
            //获取App信息状态
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Below API 9 (Gingerbread) the DownloadManager is treated as absent, whatever the
            // package state is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
            // Any of the three disabled states counts as unavailable. Other states, including the
            // default state, count as available, and any exception from the lookup returns false.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            return false;
        }
    }

    //一个接口回调
    public interface ICallBack {
        /**
         * Receives the update dialog when the user presses back twice within a second; the
         * receiver decides whether to dismiss it.
         */
        void callBack(Dialog pDialog);
    }
}
