/*
 * Singleton over one private SharedPreferences file holding login, profile, token, language and
 * trip data, with a typed save and get method for each key. getInstance must run before any other
 * method, because it sets the static share field; only its first context is used. Each save calls
 * commit, which writes to disk before returning, and its boolean result is ignored.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPre {

    /**
     * Name of the preferences file on disk; changing it would lose all saved values.
     */
    public static final String PET_SHERED_FILE = "police_shared_file";
    public static final String USER_ACCOUNT = "account";
    public static final String AUTOLOGIN = "autologin";
    public static final String IMGURL = "imgurl";
    public static final String USER_NICK = "nick";
    public static final String USER_ID = "userid";
    public static final String USER_TOKEN = "token";
    public static final String LANGUAGE = "language";
    public static final String QINIU_TOKEN = "qiniu_token";
    public static final String APP_STATUS = "appstatus";
    public static final String JUST_INSTALL = "justinstall";
    public static final String BIKE_STARTTIME = "startbiketime";
    /**
     * Unlike the other keys, this one is private, so the trip id is reached only through
     * saveTripId and getTripId.
     */
    private static final String TRIP_ID = "tripid";
    public static SharedPre mSharedPre;
    private static SharedPreferences share;

    private SharedPre() {
       
    }

    /**
     * Both fields are created on the first call only, so later contexts are ignored.
     */
    public static SharedPre getInstance(Context context) {
        if (share == null) {
            share = context.getSharedPreferences(PET_SHERED_FILE, Context.MODE_PRIVATE);
        }
        if (mSharedPre == null) {
            mSharedPre = new SharedPre();
        }
        return mSharedPre;
    }

    public void saveAccount(String account) {
        // commit writes synchronously on the calling thread; the result is not checked.
        share.edit().putString(USER_ACCOUNT, account).commit();
    }

    public String getAccount() {
        // String getters return "" when a key was never saved.
        return share.getString(USER_ACCOUNT, "");
    }

    public void saveImgUrl(String imgurl) {
        share.edit().putString(IMGURL, imgurl).commit();
    }

    public String getImgUrl() {
        return share.getString(IMGURL, "");
    }

    public void saveUserNick(String nick) {
        share.edit().putString(USER_NICK, nick).commit();
    }
    public String getUserNick() {
        return share.getString(USER_NICK, "");
    }
    public void saveUserID(String userId) {
        share.edit().putString(USER_ID, userId).commit();
    }

    public String getUserID() {
        return share.getString(USER_ID, "");
    }
    public void saveUserToken(String token) {
        share.edit().putString(USER_TOKEN, token).commit();
    }

    public String getUserToken() {
        return share.getString(USER_TOKEN, "");
    }

    public void saveQiNiuToken(String pToken) {
        share.edit().putString(QINIU_TOKEN, pToken).commit();
    }

    public String getQiNiuToken() {
        return share.getString(QINIU_TOKEN, "");
    }

    public void saveAppstatus(boolean isLogin) {
        share.edit().putBoolean(APP_STATUS, isLogin).commit();
    }


    public boolean getAppstatus() {
        // Reads false until saveAppstatus(true) has been called.
        return share.getBoolean(APP_STATUS, false);
    }

    public void setLanguage(String language)
    {
        share.edit().putString(LANGUAGE,language).commit();
    }
    public String getLanguage()
    {
        // Defaults to "zh" when no language was saved.
        return share.getString(LANGUAGE,"zh");
    }

    public void saveJustInstall(boolean justInstall) {
        share.edit().putBoolean(SharedPre.JUST_INSTALL, justInstall).commit();
    }

    public boolean getJustInstall()
    {
        // Reads true until saveJustInstall(false) is stored.
        return share.getBoolean(SharedPre.JUST_INSTALL, true);
    }

    public void saveBikeStartTime(long pStartTime)
    {
        share.edit().putLong(BIKE_STARTTIME, pStartTime).commit();
    }

    public long getBikeStartTime()
    {
        // 0 means no start time has been saved.
        return share.getLong(BIKE_STARTTIME, 0);
    }

    public void saveTripId(String pTripsId)
    {
        share.edit().putString(TRIP_ID, pTripsId).commit();
    }

    public String getTripId()
    {
        return share.getString(TRIP_ID, "");
    }

}
