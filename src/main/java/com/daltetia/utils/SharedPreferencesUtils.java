/*
 * Reads and writes one private SharedPreferences file named by the constructor's key. It offers
 * typed getters with fixed defaults, a single-string setter, and a batch setter that takes
 * key/value pairs of mixed type.
 */
package com.daltetia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String key) {
        this.sharedPreferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        // This editor is kept for putStr; putValues and clear each take a fresh one.
        this.editor = sharedPreferences.edit();
    }

    public void putValues(ContentValue... contentValues) {
        SharedPreferences.Editor edit = sharedPreferences.edit();//获取编辑器
        for (ContentValue contentValue : contentValues) {
            // Each match is committed at once, so a batch is saved pair by pair. Values of other
            // types, including null, are skipped without error.
            if (contentValue.value instanceof String) {
                edit.putString(contentValue.key, contentValue.value.toString()).commit();
            }
            if (contentValue.value instanceof Integer) {
                edit.putInt(contentValue.key, Integer.parseInt(contentValue.value.toString())).commit();
            }
            if (contentValue.value instanceof Long) {
                edit.putLong(contentValue.key, Long.parseLong(contentValue.value.toString())).commit();
            }
            if (contentValue.value instanceof Boolean) {
                edit.putBoolean(contentValue.key, Boolean.parseBoolean(contentValue.value.toString())).commit();
            }
        }

    }

    public boolean putStr(String Key, String value) {
        editor.putString(Key, value);
        return editor.commit();
    }

    public String getString(String Key) {
        // A missing key gives null here, -1 from getInt and getLong, and the caller's default from
        // getBoolean, so a stored -1 cannot be told apart from an absent key.
        return sharedPreferences.getString(Key, null);
    }

    public boolean getBoolean(String key, Boolean defaultBoolean) {
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    public int getInt(String key) {
        return sharedPreferences.getInt(key, -1);
    }


    public long getLong(String key) {
        return sharedPreferences.getLong(key, -1l);
    }

    /**
     * 清除缓存
     */
    public void clear() {
        sharedPreferences.edit().clear().commit();
    }


    /**
     * Key/value pair for putValues; the value is stored only if it is a String, Integer, Long or
     * Boolean.
     */
    public static class ContentValue {
        String key;
        Object value;

        public ContentValue(String key, Object value) {
            this.key = key;
            this.value = value;
        }
    }

}
