/*
 * Holds app-wide constants in nested static holder classes: a default page size, names and codes
 * for the helper service processes, broadcast flags, HTTP Cache-Control header values, key names,
 * directory paths and a Config group whose fields are set at runtime. Callers read the fields
 * directly. Only the two flag helpers compute anything, and they do it by putting a service id in
 * front of a fixed suffix.
 */
package com.fennovel.app.common;

/**
 * 常量
 */
public final class C {

    public static final class invariant {
        /**
         * 列表每页默认数
         */
        public final static int PAGESIZE = 10;
    }

    /**
     * ROCESS_ASSISTSERVICE_NAME and ASSISTPROCESSSERVICE_PACKGENAME hold the same class name.
     * CACHE_STALE_SEC is a compile-time constant of 86400 seconds (24 hours), so it is folded into
     * CACHE_CONTROL_CACHE even though it is declared below it. That header therefore reads
     * "only-if-cached, max-stale=86400".
     */
    public static final class message {
        /**
         * 辅助服务进程的名称
         */
        public static final String ROCESS_AUXILIARYSERVICE_NAME = "com.fennovel.app.service.AuxiliaryProcessService";
        /**
         * 辅助进程的名称
         */
        public static final String ROCESS_ASSISTSERVICE_NAME = "com.fennovel.app.service.AssistProcessService";
        /**
         * 服务代理
         */
        public static final String SERVICEAPI_PACKGENAME = "com.fennovel.app.protocol.ServiceApi";
        /**
         * 辅助进程
         */
        public static final String ASSISTPROCESSSERVICE_PACKGENAME = "com.fennovel.app.service.AssistProcessService";
        /**
         * 连接服务
         */
        public static final String CONNECTSERVICE_PACKGENAME = "com.fennovel.app.protocol.ConnectServiceImpl";
        /**
         * 绑定服务
         */
        public static final String ASSISTPROCESS_BINDCODE = "assistprocess_bindcode";
        /**
         * 网络服务
         */
        public static final int ASSISTPROCESS_NET = 0x0;
        /**
         * 备用服务
         */
        public static final int ASSISTPROCESS_BACKUP = 0x1;
        /**
         * 发起请求成功
         */
        public static final String API_SUCCESS = "com.fennovel.app.service.AssistProcessService.API_SUCCESS";
        /**
         * 发起请求失败
         */
        public static final String API_FAILURE = "com.fennovel.app.service.AssistProcessService.API_FAILURE";

        /**
         * 服务列表的最大值
         */
        public static final int SETVICELIST_MAXNUM = 100;

        /**
         * The service id is the prefix, so each id gets its own flag. For example, id "7" yields
         * "7_com.fennovel.app.service.AssistProcessService.API_SUCCESS". A null id yields a "null_"
         * prefix.
         */
        public static final String getSuccessFlag(String sserviceid) {
            return sserviceid + "_" + API_SUCCESS;
        }

        /**
         * Failure counterpart of getSuccessFlag. Id "7" yields "7_" followed by API_FAILURE, so
         * one service's success and failure flags differ only in their suffix.
         */
        public static final String getFailureFlag(String sserviceid) {
            return sserviceid + "_" + API_FAILURE;
        }

        /**
         * 行程结束的广播标识
         */
        public static final String TRIP_COMPLETE_FLAG = "tripisfinished";
        //蓝牙开锁
        public static final String BLUETOOTH_LOCKBIKE_FLAG = "bluetoothlockbike";
        /**
         * 缓存
         */
        public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + message.CACHE_STALE_SEC;
        /**
         * 不使用缓存
         */
        public static final String CACHE_CONTROL_NETWORK = "max-age=0";
        /**
         * 缓存的过期时间
         */
        public static final long CACHE_STALE_SEC = 60 * 60 * 24;


        /**
         * 服务代理方法标识
         */
        public static final String SERVICEPROX_METHOD_FLG_LOGIN = "login";
        public static final String SERVICEPROX_METHOD_FLG_CONNECT = "connect";
        public static final String SERVICEPROX_METHOD_FLG_DYNAMICURL = "DynamicUrl";
    }

    /**
     * 键值
     */
    public static final class key {
        /**
         * 标题
         */
        public final static String TOP_TITLE = "top_title";
        public final static String ALIAS_TYPE = "mibikeid";
    }

    /**
     * Both paths start with a slash and have no trailing one, so plain concatenation HOME +
     * LANGUNAGE gives "/jimi/tuqing/language".
     */
    public static final class dir {
        public static final String HOME = "/jimi/tuqing";
        public static final String LANGUNAGE = "/language";
    }

    /**
     * Unlike the other groups, these fields are not final and can be reassigned while the app
     * runs. The String fields start as null, and ENVIRONMENT starts as true.
     */
    public static final class Config {

        /**
         * Starts null, because this class never assigns it.
         */
        public static String TERRANSYSTEM_APP_KEY;

        /**
         * 环境转换
         */
        public static boolean ENVIRONMENT = true;

        /**
         * 常用服务
         */
        public static String BASE_URL;


        /**
         * 动态空间
         */
        public static String BASE_URL_DYNAMIC_SPACE;
        /**
         * 常用服务空间
         */
        public static String BASE_URL_SPACE;
    }
}
