/*
 * Reads and writes one private SharedPreferences file, named by SP_NAME, through a lazily created
 * instance. Every call looks the preferences up again from the application context, and every
 * write uses commit, so the value is stored synchronously before the method returns. Typed getters
 * supply fixed defaults when a key is absent.
 */
package com.fentador.jianyu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentador.jianyu.JyApplication;
import com.google.gson.Gson;

import java.util.List;

/**
 * SharedPreferences 存取工具
 */
public class SPUtils {

    private static final String SP_NAME = "jianyu";

    private static final String KEY_NOTIFY_ID = "notify_id";

    private static volatile SPUtils instance;

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 每次取当前应用的SharedPreferences
     */
    private SharedPreferences sp() {
        return JyApplication.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 没有时返回 ""
     */
    public String getString(String key) {
        return sp().getString(key, "");
    }

    public boolean getBoolean(String key) {
        // An unset key reads as true, not false, so a flag counts as on until something writes
        // false.
        return sp().getBoolean(key, true);
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public void remove(String key) {
        sp().edit().remove(key).commit();
    }

    /**
     * 以JSON保存列表
     */
    public void putList(String key, List<?> list) {
        // The list is serialised with a new Gson instance and stored as a plain string under the
        // key. Callers read it back with getString and parse it themselves; a null list is stored
        // as the text null.
        put(key, new Gson().toJson(list));
    }

    /**
     * 最近一条通知的id
     */
    public int getNotifyId() {
        // Stored as an int under its own fixed key; 0 is returned until setNotifyId has written a
        // value.
        return sp().getInt(KEY_NOTIFY_ID, 0);
    }

    public void setNotifyId(int notifyId) {
        sp().edit().putInt(KEY_NOTIFY_ID, notifyId).commit();
    }
}
