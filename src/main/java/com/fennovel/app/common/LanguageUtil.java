/*
 * Loads the app's user-interface text for the device locale into one static key-to-string map,
 * which getString and isInit then read. loading first calls requestWeb, which asks the server for
 * the current language file's URL and hash and stores them in mFileUrl and mHash before it calls
 * back. On success, loading parses a cached file of the same name, or else downloads the file,
 * checks its Qiniu Etag against the hash, parses it and removes older cached versions. Any failure
 * falls back to a cached file for the language and country, then to a bundled asset for the
 * language, then to the English asset, and only then reports onFail.
 */
package com.fennovel.app.common;

import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class LanguageUtil {

    /**
     * Created lazily by the first getInstance call; every later call returns the same object.
     */
    private static LanguageUtil mInstance = null;
    /**
     * Static and null until a load succeeds; once it is set, loading returns at once and never
     * checks the locale again.
     */
    private static Map<String, String> mLanguageData = null;
    /**
     * Both are set by requestWeb from the server reply and read by the download callbacks inside
     * loading.
     */
    private String mFileUrl;
    private String mHash;
    /**
     * Returned by getString for keys that are missing from a loaded map, so untranslated text
     * shows up on screen.
     */
    public static final String DEFAULTMESSAGE = "****";

    public static LanguageUtil getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new LanguageUtil();
        }
        return mInstance;
    }

    /**
     * Used both for the result reported to callers and, internally, for requestWeb reporting back
     * to loading.
     */
    public interface ILoadingLanguageListener
    {
        void onSuccess();
        void onFail();
    }

    public void loading(ILoadingLanguageListener pListener)
    {
        if(mLanguageData != null)
        {
            pListener.onSuccess();
        }
        else
        {
            // Downloaded language files are cached under the external cache directory in a
            // "language" folder.
            String vDirStr = MainApplication.getInstance().getExternalCacheDir().getAbsolutePath()+"/language";
            FileUtil.initDir(vDirStr);
            final File vDir = new File(vDirStr);
            final Locale vLocale = MainApplication.getInstance().getResources().getConfiguration().locale;
            // For a locale fr_FR this gives vLanguage "mibike_fr" and vCountry "FR"; both are
            // matched against file names in the fallbacks.
            final String vLanguage = "mibike_"+vLocale.getLanguage();
            final String vCountry = vLocale.getCountry();
            requestWeb(vLanguage, vCountry, new ILoadingLanguageListener() {
                @Override
                public void onSuccess() {
                        // requestWeb sets mFileUrl just before it calls onSuccess; a reply without
                        // a URL falls back as a failure does.
                        if(mFileUrl != null)
                        {
                            // The file name is whatever follows the last slash, e.g. "a/b/x_1.xml"
                            // gives "x_1.xml".
                            final String vFileName = mFileUrl.substring(mFileUrl.lastIndexOf("/")+1);
                            File [] vFiles = vDir.listFiles();
                            if(vFiles != null && vFiles.length > 0)
                            {
                                for(File vFile:vFiles)
                                {

                                    // A cached file with exactly this name counts as already
                                    // downloaded and is parsed without checking the hash.
                                    if(vFile.getName().equals(vFileName))
                                    {
                                        mLanguageData = XmlUtils.xmlToMap(vFile);
                                        pListener.onSuccess();
                                        return;
                                    }
                                }
                            }
                            final File vFile = new File(vDirStr,vFileName);
                            HttpUtils http = new HttpUtils();
                            http.configRequestThreadPoolSize(3);
                            // The two flags are xUtils' autoResume (true) and autoRename (false),
                            // so the target keeps exactly vFileName.
                            http.download(mFileUrl,vFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                    LogUtil.log("开始下载");
                                }

                                @Override
                                public void onCancelled() {
                                    LogUtil.log("下载取消");
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    LogUtil.log(total + "进度" + current);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    LogUtil.log("下载成功");
                                    try {
                                        // The server's hash must equal the Qiniu Etag of the
                                        // downloaded bytes; a mismatch is handled like a failed
                                        // download.
                                        if(mHash.equals(Etag.file(vFile)))
                                        {
                                            mLanguageData = XmlUtils.xmlToMap(vFile);
                                            pListener.onSuccess();
                                            File[] vFiles = vDir.listFiles();
                                            // The prefix is the name up to its last underscore,
                                            // e.g. "mibike_fr_FR_3.xml" gives "mibike_fr_FR";
                                            // other files containing it are deleted, so only the
                                            // newest version stays cached.
                                            String vPrefix = vFileName.substring(0, vFileName.lastIndexOf("_"));
                                            if (vFiles != null && vFiles.length > 0) {
                                                for (File vFile : vFiles) {
                                                    if (vFile.getName().contains(vPrefix) && !vFile.getName().equalsIgnoreCase(vFileName)) {
                                                        vFile.delete();
                                                    }
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // Passing nulls reuses onFailure, which deletes the
                                            // bad file and runs the local fallback.
                                            onFailure(null,null);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        onFailure(null,null);
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    LogUtil.log("下载失败");
                                    // Deleting the partial or mismatched file keeps the exact-name
                                    // check above from accepting it on the next run.
                                    if(vFile.exists())
                                    {
                                        vFile.delete();
                                    }
                                    // This resolves to the enclosing listener's onFail, which
                                    // tries the cached files and then the assets.
                                    onFail();
                                }
                            });
                        }
                        else
                        {
                            onFail();
                        }
                }

                @Override
                public void onFail() {
                    //拿出本地的语言文件
                    File [] vFiles = vDir.listFiles();
                    if (vFiles != null && vFiles.length > 0) {
                        for (File vFile : vFiles) {
                            // The first file in listFiles order that has the language prefix and
                            // contains the country is used, whatever its version; with an empty
                            // country, every file with the language prefix matches.
                            if (vFile.getName().startsWith(vLanguage) && vFile.getName().contains(vCountry)) {
                                mLanguageData = XmlUtils.xmlToMap(vFile);
                                pListener.onSuccess();
                                return;
                            }
                        }
                    }
                    //拿出assets目录下的语言
                    try {
                        String vLanDir = "language";
                        AssetManager vAM = MainApplication.getInstance().getResources().getAssets();
                        String[] vFileNames = vAM.list(vLanDir);
                        for (String vFileName : vFileNames) {
                            // Assets match on language alone; "mibike_en_ALL" is tried only when
                            // no asset for the language exists.
                            if (vFileName.startsWith(vLanguage)) {
                                mLanguageData = XmlUtils.xmlToMap(vAM.open(vLanDir + "/" + vFileName));
                                pListener.onSuccess();
                                return;
                            }
                        }
                        for (String vFileName : vFileNames) {
                            if (vFileName.startsWith("mibike_en_ALL")) {
                                mLanguageData = XmlUtils.xmlToMap(vAM.open(vLanDir + "/" + vFileName));
                                pListener.onSuccess();
                                return;
                            }
                        }
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reached when nothing matched or listing the assets threw an IOException.
                    pListener.onFail();
                }
            });
        }

    }

    /**
     * Sends the language and region as query parameters through ConnectServiceImpl under the "url"
     * map key, and turns the reply into onSuccess or onFail on pListener.
     */
    private void requestWeb(final String pLanguage, final String pCountry, final ILoadingLanguageListener pListener)
    {
        Map<String, String> map = new HashMap<String, String>();
        String vHost = "https://download.langhost.example/";
        map.put("url", vHost + "appLanguage?language="+pLanguage+"&region=" + pCountry);
        ConnectServiceImpl.SingleDynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                pListener.onFail();
            }

            @Override
            public void onNext(ResponseBody responseBody) {

                try {
                    // okhttp's string() reads the whole body, and the body can be consumed only
                    // once, so the same text is reused for both parses below.
                    String json =  responseBody.string();
                    LogUtil.e(json);
                    Gson gson = new Gson();
                    // Gson gives the code and data fields; the top-level "hash" is read separately
                    // with org.json, and its absence throws JSONException and leads to onFail.
                    PackageModel<String> packageModel = gson.fromJson(json, new TypeToken<PackageModel<String>>() {
                    }.getType());
                    // Gson returns null for an empty body; any code other than 0 also counts as
                    // failure.
                    if(packageModel != null && packageModel.code == 0)
                    {
                        mFileUrl = packageModel.getData();
                        JSONObject vJson = new JSONObject(json);
                        mHash = vJson.getString("hash");
                        // Both fields are assigned before this call because loading's onSuccess
                        // reads them at once.
                        pListener.onSuccess();
                    }
                    else
                    {
                        pListener.onFail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    pListener.onFail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pListener.onFail();
                }
            }
        });
    }

    public String getString(String pKey)
    {
        // Returns "" before any load has succeeded, and DEFAULTMESSAGE for a key the loaded map
        // lacks.
        return mLanguageData != null ? (mLanguageData.containsKey(pKey) ? mLanguageData.get(pKey):DEFAULTMESSAGE):"";
    }

    public boolean isInit()
    {
        return mLanguageData != null;
    }

}
