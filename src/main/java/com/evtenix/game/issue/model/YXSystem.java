/*
 * Keeps a process-wide cache of account, token and bind state in one static YXSystemInfo, which is
 * loaded from storage on the first call to any public method. Setters change the cached fields and
 * then persist the whole object through saveInfo, while getters only read the cache. App id and
 * key live only in static fields and are never saved, so they are lost when the process ends. The
 * uid list is one string of uids joined by the separator, ordered with the most recently added uid
 * last.
 */
package com.evtenix.game.issue.model;

import android.content.Context;
import android.text.TextUtils;

import com.evtenix.game.issue.util.YXLog;

/**
 * 本工具类用于处理以下功能： 记录字符串信息，如用户帐户、密码、登录态、绑定信息等
 *
 */
public class YXSystem {
    /**
     * The single cached copy that every method reads and writes; each setter saves all of its
     * fields, not just the ones it changed.
     */
    private static YXSystemInfo sSystem = new YXSystemInfo();


    /**
     * Set inside init before loading, so storage is read at most once per process.
     */
    private static boolean sInitFlag = false;

    /**
     * 字符串分隔符
     */
    private static String sSeparator = "~=~";

    /**
     * Held only in memory; setAppInfo never saves them, so they read as empty until setAppInfo
     * runs in the current process.
     */
    private static String sAppId = "";
    private static String sAppKey = "";


    public static void saveAccount(Context context, String uid, String password) {
        if (!sInitFlag) {
            init(context);
        }
        sSystem.uid = uid;
        sSystem.password = password;
        sSystem.saveInfo(context);
    }

    public static String getAppId(Context context) {
        if (!sInitFlag) {
            init(context);
        }

        return sAppId;
    }

    public static String getAppKey(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sAppKey;
    }

    public static void setAppInfo(Context context, String appId, String appKey) {
        if (!sInitFlag) {
            init(context);
        }
        // Unlike the other setters, nothing is persisted here.
        sAppId = appId;sAppKey = appKey;
    }

    /**
     * 获取用户账号
     *
     * @return 用户账号
     */
    public static String getUid(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.uid;
    }

    /**
     * 获取用户密码
     *
     * @return 用户密码
     */
    public static String getPassword(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.password;
    }

    /**
     * 获取三方平台Openid
     *
     * @return 用户Openid
     */
    public static String getOpenId(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.openId;
    }

    /**
     * 获取UID列表
     *
     * @return UID列表，为空时返回null
     */
    public static String[] getUidList(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        // An empty stored list gives null, not an empty array; the separator has no regex
        // metacharacters, so split matches it literally.
        return TextUtils.isEmpty(sSystem.uidList) ? null : sSystem.uidList.split(sSeparator);
    }

    /**
     * 获取Token
     *
     * @return 用户Token
     */
    public static String getToken(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.token;
    }

    /**
     * 获取Token有效期
     *
     * @return Token有效期
     */
    public static long getTokenValid(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.tokenValid;
    }

    /**
     * 获取绑定信息有效期
     *
     * @return 绑定信息有效期
     */
    public static long getBindValid(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.bindValid;
    }

    public static boolean getBindFlag(Context context) {
        if (!sInitFlag) {
            init(context);
        }
        return sSystem.bindFlag;
    }

    public static void setOpenId(Context context, String openId) {
        if (!sInitFlag) {
            init(context);
        }
        sSystem.openId = openId;
        sSystem.saveInfo(context);
    }

    public static void setUidList(Context context, String uid) {
        if (!sInitFlag) {
            init(context);
        }
        // Moves the uid to the end of the stored list instead of replacing the list.
        sSystem.uidList = addUidList(context, uid, sSystem.uidList);
        sSystem.saveInfo(context);
    }

    public static void setToken(Context context, String token, long tokenValid) {
        if (!sInitFlag) {
            init(context);
        }
        sSystem.token = token;
        sSystem.tokenValid = tokenValid;
        sSystem.saveInfo(context);
    }

    public static void setBind(Context context, long bindValid, boolean bindFlag) {
        if (!sInitFlag) {
            init(context);
        }
        sSystem.bindValid = bindValid;
        sSystem.bindFlag = bindFlag;
        sSystem.saveInfo(context);
    }

    // 将uid追加（或移动）到列表末尾
    private static String addUidList(Context context, String uid, String uidList) {
        // An empty or missing list makes the result the uid alone, for example "" with "a" gives
        // "a".
        String result = uid;
        if (!TextUtils.isEmpty(uidList)) {
            // 两端补上分隔符，按整个帐号查找
            String list = sSeparator + uidList + sSeparator, item = sSeparator + uid + sSeparator;
            // A uid not yet present is appended, so "a~=~b" with "c" becomes "a~=~b~=~c".
            if (!list.contains(item)) {
                result = uidList + sSeparator + result;
            } else {
                // A uid that is already the only entry or the last entry leaves the list
                // unchanged.
                if (uidList.equals(result) || list.endsWith(item)) {
                    result = uidList;
                } else {
                    // Removes the uid from the middle and re-adds it at the end: "a~=~b~=~c" with
                    // "b" gives "~=~a~=~c~=~", then after the leading separator is cut "a~=~c~=~",
                    // then "a~=~c~=~b".
                    result = list.replace(item, sSeparator).substring(sSeparator.length());
                    result = result + uid;
                }
            }
        }
        return result;
    }


    private static void init(Context context) {
        // The flag is set before loading, so a getter called while loading runs does not trigger a
        // second init.
        sInitFlag = true;
        sSystem.loadInfo(context);
        YXLog.i(sSystem.uidList);
    }
}
