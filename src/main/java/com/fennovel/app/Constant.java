/*
 * Holds app-wide constant strings and a few mutable static settings, and configures the shared
 * HTTP builder. MainApplication calls initializeHttp during its main-process setup, so that is
 * where the host choice is made.
 */
package com.fennovel.app;

import com.fennovel.app.common.C;
import com.fennovel.app.protocol.HttpBuilder;

public class Constant {
    public static final String DEFAUL_LANGUAGE = "mibike_en_ALL";
    public static final String APP_TYPE = "mibike";
    public static final String LANGUAGE_PATH = "http://download-cn.example/";
    public static final String LANGUAGE_PATH_TEST = "http://download.example/";
    public static final String UPDATE_PATH = "http://download-cn.example/";

    public static String MAP_TYPE = "baidu";
    public static String WEIXIN_PAY_APPID = "YOUR_WEIXIN_APP_ID";

    public static final String TEST_HOST = "http://test.example";      //测试地址
    public static final String APP_HOST = "http://app.example";

    public static String QINIU_HOST = "http://static.example/";  //七牛地址

    /**
     * C.Config.ENVIRONMENT picks the host. True selects APP_HOST and false selects TEST_HOST. Both
     * branches add the same path segments before calling build.
     */
    public static void initializeHttp() {
        if (C.Config.ENVIRONMENT) {
            HttpBuilder.getInstance()
                    .addBaseUrl(APP_HOST)
                    .addBaseUrlSpace("/mibike")
                    .addDynamicBaseUrlSpace("/api")
                    .build();
        } else {
            HttpBuilder.getInstance()
                    .addBaseUrl(TEST_HOST)
                    .addBaseUrlSpace("/mibike")
                    .addDynamicBaseUrlSpace("/api")
                    .build();
        }
    }
}
