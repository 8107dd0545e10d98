/*
 * Wraps one private SharedPreferences file named "bookchildrenConfig" as a string key-value store,
 * where put stores a value and getValue reads it back.
 */
package com.belmenex.bookchildrensapp.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 持久化的键值配置（服务地址等）
 */
public final class ConfigStore {

    private SharedPreferences preferences = null;

    public ConfigStore(Context context) {
        preferences = context.getSharedPreferences("bookchildrenConfig", Context.MODE_PRIVATE);
    }

    public final void put(String key, String value) {
        // apply returns at once and writes to disk in the background, but the new value is already
        // visible to getValue in memory.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * @return 保存的值，不存在时为null
     */
    public final String getValue(String key) {
        return preferences.getString(key, null);
    }
}
