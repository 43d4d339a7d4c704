/*
 * Keeps session state in static fields shared across the whole process: the signed-in user, the
 * token and the time it was set, the last known location and address, and a lock status string.
 * Setters overwrite values without checks. isLogin combines the user with the token's age, so both
 * setUser and setToken are needed for it to become true.
 */
package com.fennovel.app;

import com.fennovel.app.entitys.UserInfo;
import com.fennovel.map.MyLatLng;

public class GlobalData {
    public static double depositR;
    public static String mWXextData;
    private static UserInfo mUserInfo;
    private static String mToken;
    private static long mCreateTokenTime;
    private static String name;
    private static String mImgUrl;
    private static String mAddress;
    private static String mQiNiuToken;
    /**
     * Fixed starting coordinate. The location callback in MainApplication replaces it through
     * setLatLng once a result arrives.
     */
    private static MyLatLng mLatLng = new MyLatLng(39.945, 116.404);
    public static int mScreenWidth;
    private static String lockStatus = "";
    public static String yanshi = "13000000000";

    public static String getAddress() {
        return mAddress;
    }

    public static void setAddress(String pAddress) {
        GlobalData.mAddress = pAddress;
    }

    public static UserInfo getUser() {
        return mUserInfo;
    }

    public static void setUser(UserInfo pUserInfo) {
        GlobalData.mUserInfo = pUserInfo;
    }

    public static String getQiNiuToken() {
        return mQiNiuToken;
    }

    public static void setQiNiuToken(String token) {
        mQiNiuToken = token;
    }

    /**
     * Clears only the user. The token stays, but isLogin turns false because it needs a non-null
     * user.
     */
    public static void logout() {
        mUserInfo = null;
    }

    public static boolean isLogin() {
        return mUserInfo != null && validateToken();
    }

    public static String getToken() {
        return mToken;
    }

    public static void setToken(String token) {
        mToken = token;
        mCreateTokenTime = System.currentTimeMillis();
    }

    /**
     * True until more than 3,600,000 ms (one hour) pass after setToken. For example, a token set
     * at time t checked at t+3,600,001 gives false. Before any setToken the stored time is 0, so
     * this returns false.
     */
    public static boolean validateToken() {
        long curTime = System.currentTimeMillis();
        if (curTime - mCreateTokenTime > 3600000L) {
            return false;
        }
        return true;
    }

    public static void setLatLng(MyLatLng pLatlng) {
        GlobalData.mLatLng = pLatlng;
    }

    public static MyLatLng getLatLng() {
        return mLatLng;
    }

    public static void setLockStatus(String pLockStatus) {
        GlobalData.lockStatus = pLockStatus;
    }

    public static String getLockStatus() {
        return lockStatus;
    }

}
