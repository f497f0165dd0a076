/*
 * Keeps key-value data in one private SharedPreferences file named "SharedPreferencesUnit" through
 * a lazily created single instance. One Editor, made in the constructor, is reused by every write,
 * and each write or removal calls commit, which writes synchronously before returning.
 */
package com.renvibex.ken_util.save_and_load;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 为了操作简便所以用 applicationContext 而不用Activity，使用Application做context，一般用于存userName，和其他短期字符串缓存
 */
public class SharedPreferencesUnit {

    public static final String USER_NAME = "userName";// 用于存用户名
    public static final String USER_PASS = "userPass";// 用于存用户密码

    private static SharedPreferencesUnit sharedPreferencesUnit;

    /**
     * All save and remove methods share it; each commits right after editing, so no edit is left
     * pending between calls.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;

    // <editor-fold defaultstate="collapsed" desc="单例">

    private SharedPreferencesUnit(Context context) {
        // 载入SharedPreferences文件，私有模式，即只能被该程序读写
        sharedPreferences = context.getApplicationContext().getSharedPreferences("SharedPreferencesUnit", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SharedPreferencesUnit getInstance(Context context) {
        if (sharedPreferencesUnit == null) {
            sharedPreferencesUnit = new SharedPreferencesUnit(context);
        }

        return sharedPreferencesUnit;
    }

    // </editor-fold>

    public void saveString(String key, String string) {
        editor.putString(key, string);
        editor.commit();// 提交
    }

    public void saveInt(String key, int num) {
        editor.putInt(key, num);
        editor.commit();
    }

    public void saveLong(String key, long num) {
        editor.putLong(key, num);
        editor.commit();
    }

    public String loadString(String key) {
        return sharedPreferences.getString(key, null);// 默认返回空
    }

    public int loadInt(String key) {
        return sharedPreferences.getInt(key, 0);// 默认返回0
    }

    public long loadLong(String key) {
        return sharedPreferences.getLong(key, 0);// 默认返回0
    }

    public void remove(String key) {
        // The contains check skips the commit when the key is absent.
        if (sharedPreferences.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }

    public void removeAll() {
        // Removes every key in this file, including USER_NAME and USER_PASS.
        editor.clear();
        editor.commit();
    }

    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }
}
