/*
 * Collects the server base URL, a first-level path, a second-level path and a log system key on
 * one shared instance, and normalises each value as it is added. build then copies them into
 * static C.Config fields, which ConnectServiceImpl joins into request URLs. The add methods can be
 * chained in any order, followed by build. Values stay on the singleton, so a later build reuses
 * whatever an earlier chain set.
 */
package com.fennovel.app.protocol;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;

import okhttp3.HttpUrl;

public class HttpBuilder {
    private String BaseUrl;
    private String BaseUrlSpace;//一级接口
    private String DynamicBaseUrlSpace;//二级接口。一级接口+二级接口
    private String TAG = "Lun-HttpBuilder";

    private String LogSystemKey;

    /**
     * Created lazily by getInstance, with a second null check under the lock, so concurrent first
     * calls still create a single instance.
     */
    private static HttpBuilder instance;
    private static final Object lock = new Object();

    private HttpBuilder() {
    }

    public static HttpBuilder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HttpBuilder();
                }
            }
        }

        return instance;
    }


    public HttpBuilder addBaseUrl(String baseUrl) {
        String vBaseUrl = baseUrl;

        if (vBaseUrl == null || vBaseUrl.equals("")) {
            throw new NullPointerException("The BaseUrl cannot be empty.");
        }

        //检查URL
        HttpUrl httpUrl = HttpUrl.parse(baseUrl.contains("://") ? baseUrl : "http://" + baseUrl);
        if (httpUrl == null) {
            throw new IllegalArgumentException("Illegal URL: " + baseUrl);
        }

        if (vBaseUrl.endsWith("/")) {
            vBaseUrl = vBaseUrl.substring(0, vBaseUrl.length() - 1);
        }
        if (!vBaseUrl.startsWith("http://") && !vBaseUrl.startsWith("https://")) {
            vBaseUrl = "http://" + vBaseUrl;
        }

        BaseUrl = vBaseUrl;
        return this;
    }

    public HttpBuilder addBaseUrlSpace(String baseurlSpace) {
        String vbaseurlSpace = baseurlSpace;

        // Null, empty or "/" means no path. Otherwise one trailing slash is dropped and a leading
        // slash is ensured, so "api/" becomes "/api" and "api//" becomes "/api/".
        if (vbaseurlSpace == null || vbaseurlSpace.equals("") || vbaseurlSpace.equals("/")) {
            vbaseurlSpace = "";
        } else {
            if (vbaseurlSpace.endsWith("/")) {
                vbaseurlSpace = vbaseurlSpace.substring(0, vbaseurlSpace.length() - 1);
            }
            if (!vbaseurlSpace.startsWith("/")) {
                vbaseurlSpace = "/" + vbaseurlSpace;
            }
        }
        BaseUrlSpace = vbaseurlSpace;
        return this;
    }

    public HttpBuilder addDynamicBaseUrlSpace(String dynamicBaseUrlSpace) {
        String vdynamicBaseUrlSpace = dynamicBaseUrlSpace;

        // Normalised the same way as the first-level path.
        if (vdynamicBaseUrlSpace == null || vdynamicBaseUrlSpace.isEmpty() || vdynamicBaseUrlSpace.equals("/")) {
            vdynamicBaseUrlSpace = "";
        } else {
            if (vdynamicBaseUrlSpace.endsWith("/")) {
                vdynamicBaseUrlSpace = vdynamicBaseUrlSpace.substring(0, vdynamicBaseUrlSpace.length() - 1);
            }
            if (!vdynamicBaseUrlSpace.startsWith("/")) {
                vdynamicBaseUrlSpace = "/" + vdynamicBaseUrlSpace;
            }
        }
        DynamicBaseUrlSpace = vdynamicBaseUrlSpace;
        return this;
    }

    public HttpBuilder addLogSystemKey(String logSystemKey) {
        String vLogSystemKey = logSystemKey;

        if (vLogSystemKey == null || vLogSystemKey.equals("")) {
            throw new NullPointerException("The logSystemKey cannot be empty.");
        }

        LogSystemKey = vLogSystemKey;
        return this;
    }

    /**
     * Writes the collected values (the base URL only when one was added) into the static C.Config
     * fields that ConnectServiceImpl reads to compose request URLs.
     */
    public void build() {
        // Throws only when neither this chain nor an earlier setting supplied a base URL; if none
        // was added, the existing C.Config.BASE_URL is kept.
        if (C.Config.BASE_URL == null && (BaseUrl == null || BaseUrl.equals(""))) {
            throw new NullPointerException("The BaseUrl cannot be empty.");
        }
        if (BaseUrl != null && !BaseUrl.equals("")) {
            C.Config.BASE_URL = BaseUrl;
        }

        // A path that was never added is still null here and is written as an empty string, so the
        // joined URL never contains "null".
        if (BaseUrlSpace == null || BaseUrlSpace.equals("") || BaseUrlSpace.equals("/")) {
            C.Config.BASE_URL_SPACE = "";
        } else {
            C.Config.BASE_URL_SPACE = BaseUrlSpace;
        }

        if (DynamicBaseUrlSpace == null || DynamicBaseUrlSpace.equals("") || DynamicBaseUrlSpace.equals("/")) {
            C.Config.BASE_URL_DYNAMIC_SPACE = "";
        } else {
            C.Config.BASE_URL_DYNAMIC_SPACE = DynamicBaseUrlSpace;
        }

        if (LogSystemKey == null || LogSystemKey.isEmpty()) {
            LogSystemKey = "";
        }

        // The key is always written, as an empty string when none was added.
        C.Config.TERRANSYSTEM_APP_KEY = LogSystemKey;

        String url = C.Config.BASE_URL + C.Config.BASE_URL_SPACE + C.Config.BASE_URL_DYNAMIC_SPACE;
        LogUtil.e(TAG, "[url]: " + url);
    }
}
