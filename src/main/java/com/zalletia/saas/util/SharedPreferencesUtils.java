/*
 * Wraps the app-private preferences file named after the package, with typed get and set for
 * strings, booleans and ints, and Gson JSON for objects. setObject writes two entries, the JSON
 * under key and the class name under key plus _class. getObject reads that second entry when it is
 * given no type, so an object read back without a type must have been written by setObject.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 应用的 SharedPreferences（文件名为包名）读写；对象以 gson 的 JSON 保存
 */
public class SharedPreferencesUtils {

    /**
     * 保存对象时同时记下它的类名，getObject 不给类型时按它还原
     */
    private static final String CLASS_SUFFIX = "_class";
    /**
     * One Gson instance serves all reads and writes.
     */
    private static final Gson gson = new Gson();
    private final SharedPreferences sp;

    public SharedPreferencesUtils(Context context) {
        sp = context.getSharedPreferences(context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /**
     * value 为 null 时删除该键
     */
    public void setValue(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // a following get sees it.
            sp.edit().remove(key).apply();
        } else {
            sp.edit().putString(key, value).apply();
        }
    }

    public void setValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void setValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * @param clazz 对象类型；为 null 时按保存时的类型还原
     * @return 没有保存时为 null
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sp.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // With clazz null, the saved class name is loaded by reflection; a class that can't be
            // found is logged and gives null.
            Class<?> type = clazz != null ? clazz : Class.forName(sp.getString(key + CLASS_SUFFIX, null));
            return (T) gson.fromJson(json, type);
        } catch (ClassNotFoundException e) {
            L.e("SharedPreferencesUtils", e.toString());
            return null;
        }
    }

    /**
     * object 为 null 时删除该键
     */
    public void setObject(String key, Object object) {
        if (object == null) {
            // The JSON and its class entry are removed together, so no stale type name is left
            // behind.
            sp.edit().remove(key).remove(key + CLASS_SUFFIX).apply();
        } else {
            sp.edit().putString(key, gson.toJson(object))
                    .putString(key + CLASS_SUFFIX, object.getClass().getName()).apply();
        }
    }
}
