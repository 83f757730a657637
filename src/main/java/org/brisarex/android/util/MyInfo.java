/*
 * Stores login-related user settings in a private SharedPreferences file named myinfo, one key per
 * setting, with a typed getter and setter for each. Each setter opens an editor, writes its one
 * key and commits synchronously, so the value is stored when the call returns. A getter returns a
 * default when its key is absent: an empty string for username and password, false for login
 * status and auto-login, true for first open, and 0 for the previous version code.
 * getSharedPreferences returns the same instance, so subclasses can keep their own keys in this
 * file.
 */
package org.brisarex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 用户信息的持久化（SharedPreferences）：用户名、密码、登录状态、自动登录、首次打开、上次的版本号。
 * 子类通过 getSharedPreferences() 读写同一个文件。
 */
public class MyInfo {

    /** 保存文件名 */
    private static final String PREFS_NAME = "myinfo";

    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String LOGIN_STATUS = "LOGIN_STATUS";
    private static final String AUTO_LOGIN = "AUTO_LOGIN";
    private static final String FIRST_OPEN = "FIRST_OPEN";
    private static final String PRE_VERSION_CODE = "PRE_VERSION_CODE";

    /**
     * Fetched once in the constructor and used by every getter and setter.
     */
    private final SharedPreferences sharedPreferences;

    public MyInfo(Context context) {
        // 在构造方法中取得，子类的字段初始化时即可使用
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getUsername() {
        return sharedPreferences.getString(USERNAME, "");
    }

    public void setUsername(String username) {
        Editor editor = sharedPreferences.edit();
        editor.putString(USERNAME, username);
        // commit writes synchronously and returns a success flag, which this method does not pass
        // on.
        editor.commit();
    }

    /**
     * 密码（MD5）
     */
    public String getPassword() {
        return sharedPreferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        Editor editor = sharedPreferences.edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * 是否已登录
     */
    public boolean isLoginStatue() {
        return sharedPreferences.getBoolean(LOGIN_STATUS, false);
    }

    public void setLoginStatus(boolean loginStatus) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(LOGIN_STATUS, loginStatus);
        editor.commit();
    }

    public boolean isAutoLogin() {
        return sharedPreferences.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean autoLogin) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(AUTO_LOGIN, autoLogin);
        editor.commit();
    }

    /**
     * 是否首次打开应用，默认是
     */
    public boolean isFirstOpen(Context context) {
        // Defaults to true, so a new install reads as first open until setFirstOpen(false) is
        // stored.
        return sharedPreferences.getBoolean(FIRST_OPEN, true);
    }

    public void setFirstOpen(boolean firstOpen) {
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRST_OPEN, firstOpen);
        editor.commit();
    }

    /**
     * 上次打开时的版本号，默认0
     */
    public int getPreVersionCode() {
        // Returns 0 when nothing is stored, so any positive version code compares as newer.
        return sharedPreferences.getInt(PRE_VERSION_CODE, 0);
    }

    public void setPreVersionCode(int versionCode) {
        Editor editor = sharedPreferences.edit();
        editor.putInt(PRE_VERSION_CODE, versionCode);
        editor.commit();
    }
}
