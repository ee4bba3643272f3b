/*
 * Mirrors the fields of one private SharedPreferences file in memory. loadInfo overwrites every
 * field from the file, falling back to empty strings, 0 and false for missing keys, and saveInfo
 * writes every field back in one commit. The fields are package-private, so only classes in this
 * package can change them between a load and a save.
 */
package com.evtenix.game.issue.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtenix.game.issue.util.YXLog;

public class YXSystemInfo {
    String uid = "";

    String password = "";

    String openId = "";

    String uidList = "";

    String token = "";

    long tokenValid = 0;

    long bindValid = 0;

    boolean bindFlag = false;

    /**
     * Renaming this file or any key below leaves existing saved values unread, and a later load
     * falls back to the defaults.
     */
    private static final String PREFS_YX_GAME_FILE_NAME = "YXSystemInfo";


    private static final String PREFS_KEY_UID = "prefs_uid";

    private static final String PREFS_KEY_PASSWORD = "prefs_password";

    private static final String PREFS_KEY_OPENID = "prefs_openid";

    private static final String PREFS_KEY_UID_LIST = "prefs_uid_list";

    private static final String PREFS_KEY_TOKEN = "prefs_token";

    private static final String PREFS_KEY_TOKEN_VALID = "prefs_token_valid";

    private static final String PREFS_KEY_BIND_VALID = "prefs_bind_valid";

    private static final String PREFS_KEY_BIND_FLAG = "prefs_bind_flag";

    /**
     * Writes all eight values at once, so a caller that changes a single field still rewrites the
     * rest from memory.
     */
    public void saveInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_YX_GAME_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_KEY_UID, uid);
        editor.putString(PREFS_KEY_PASSWORD, password);
        editor.putString(PREFS_KEY_UID_LIST, uidList);
        editor.putString(PREFS_KEY_OPENID, openId);
        editor.putString(PREFS_KEY_TOKEN, token);
        editor.putLong(PREFS_KEY_TOKEN_VALID, tokenValid);
        editor.putLong(PREFS_KEY_BIND_VALID, bindValid);
        editor.putBoolean(PREFS_KEY_BIND_FLAG, bindFlag);
        // commit writes synchronously on the calling thread; its boolean success result is not
        // checked.
        editor.commit();
    }

    public void loadInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_YX_GAME_FILE_NAME, Context.MODE_PRIVATE);
        uid = settings.getString(PREFS_KEY_UID, "");
        password = settings.getString(PREFS_KEY_PASSWORD, "");
        uidList = settings.getString(PREFS_KEY_UID_LIST, "");
        openId = settings.getString(PREFS_KEY_OPENID, "");
        token = settings.getString(PREFS_KEY_TOKEN, "");
        tokenValid = settings.getLong(PREFS_KEY_TOKEN_VALID, 0);
        bindValid = settings.getLong(PREFS_KEY_BIND_VALID, 0);
        bindFlag = settings.getBoolean(PREFS_KEY_BIND_FLAG, false);
        // Logs only the uid, openid and token expiry; the password and token are left out of the
        // log.
        YXLog.i("uid: " + uid + ", openid: "
                + openId + ", tokenValic: " + tokenValid);
    }
}
