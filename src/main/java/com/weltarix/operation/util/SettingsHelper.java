/*
 * Reads and writes the app's login details, server address, token and a few flags as key/value
 * pairs in one private SharedPreferences file named from the package. Each getter returns a fixed
 * default when its key is absent, and each setter saves with apply, so later reads see the value
 * at once while the disk write finishes in the background.
 */
package com.weltarix.operation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 帮助类
 */

public class SettingsHelper {
    public static String TAG="SettingsHelper";
    private Context mContext;
    private static String ACCOUNT = "pref_account";
    private static String PASSWORD = "pref_password";
    private static String ALARM_NOTICE = "alarm_Notice";
    private static String FIRMID = "pref_FirmID";
    private static String IP = "pref_ip";
    private static String TOKEN = "pref_token";
    private static String CANCEL_VERSION = "pref_cancel_version";
    private static String FIRST_START = "pref_first_start";

    public SettingsHelper(Context context) {
        mContext = context;
    }

    /**
     * Opened on first use and then reused, so the Context must stay valid from construction until
     * the first call.
     */
    SharedPreferences sp = null;
    private SharedPreferences getSharePreferences(){
        if(sp == null) {
            // The file name is the package name plus the suffix as spelled; changing it would
            // leave every stored value behind in the old file.
            sp = mContext.getSharedPreferences(mContext.getPackageName() + "_prefelrences",Context.MODE_PRIVATE);
        }
        return sp;
    }

    public String getAccount() {
        return getSharePreferences().getString(ACCOUNT, "");
    }

    public void setAccount(String account){
        getSharePreferences().edit().putString(ACCOUNT, account).apply();
    }

    public String getPassword() {
        return getSharePreferences().getString(PASSWORD, "");
    }

    public void setPassword (String password) {
        getSharePreferences().edit().putString(PASSWORD, password).apply();
    }

    public boolean getIsAlarmNotice(){
        // Reports true until a value has been stored.
        return getSharePreferences().getBoolean(ALARM_NOTICE, true);
    }
    /**
     * A null Boolean throws on unboxing when passed to putBoolean.
     */
    public void setIsAlarmNotice(Boolean isAlarmNotice){
        getSharePreferences().edit().putBoolean(ALARM_NOTICE, isAlarmNotice).apply();
    }

    public String getFirmID(){
        return getSharePreferences().getString(FIRMID,"");
    }

    public void setFirmID (String FirmID){
        getSharePreferences().edit().putString(FIRMID, FirmID).apply();
    }

    public String getIP(){
        return getSharePreferences().getString(IP,"");
    }

    public void setIP(String ip) {
        getSharePreferences().edit().putString(IP, ip).apply();
    }



    public String getToken() {
        return getSharePreferences().getString(TOKEN, "");
    }

    public void setToken(String token){
        getSharePreferences().edit().putString(TOKEN, token).apply();
    }

    public int getCancelVersion(){
        // Returns 0 when no version has been stored.
        return getSharePreferences().getInt(CANCEL_VERSION,0);
    }

    public void setCancelVersion(int version){
        getSharePreferences().edit().putInt(CANCEL_VERSION,version).apply();
    }


    public void setFirstStart(boolean firstStart){
        getSharePreferences().edit().putBoolean(FIRST_START, firstStart).apply();
    }

    public boolean getFirstStart(){
        // Stays true until setFirstStart(false) is stored, so a fresh install reports a first
        // start.
        return getSharePreferences().getBoolean(FIRST_START, true);
    }
}
