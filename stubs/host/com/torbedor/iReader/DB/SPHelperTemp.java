// Stand-in for the host app's key/value store, on one SharedPreferences file of the app context.
package com.torbedor.iReader.DB;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

public class SPHelperTemp {

    /** Name of the SharedPreferences file. */
    public static final String SP_NAME = "host_sp_temp";

    private static final SPHelperTemp INSTANCE = new SPHelperTemp();

    private SPHelperTemp() {
    }

    public static SPHelperTemp getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }

    // Looked up on every call (the context caches it), so a new application context is honoured.
    private static SharedPreferences sp() {
        return APP.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
