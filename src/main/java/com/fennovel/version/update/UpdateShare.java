package com.fennovel.version.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the version code the user chose to ignore in the update dialog, across starts.
 */
public class UpdateShare {
    private static final String NAME = "version_update";
    private static final String KEY_IGNORED_CODE = "ignored_version_code";
    private final SharedPreferences mPreferences;

    private UpdateShare(Context pContext) {
        mPreferences = pContext.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** A view of the application's update preferences (cheap: the preferences are cached by Android). */
    public static UpdateShare getInstance(Context pContext) {
        return new UpdateShare(pContext);
    }

    /** The ignored version code, 0 when none was ignored. */
    public int getVersionCode() {
        return mPreferences.getInt(KEY_IGNORED_CODE, 0);
    }

    public void saveVersionCode(int pVersionCode) {
        mPreferences.edit().putInt(KEY_IGNORED_CODE, pVersionCode).apply();
    }
}
