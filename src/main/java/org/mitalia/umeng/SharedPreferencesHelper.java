/*
 * Wraps one private SharedPreferences file, named at construction, and stores and reads string
 * values only. put uses commit, which writes synchronously and blocks the caller until the write
 * ends.
 */
package org.mitalia.umeng;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getSharedPreference(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public void put(String key, String value) {
        sharedPreferences.edit().putString(key, value).commit();
    }
}
