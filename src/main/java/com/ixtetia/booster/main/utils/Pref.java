/*
 * Stores settings in one private SharedPreferences file named "sett", which every method reopens
 * from the given Context. Objects are saved as Gson JSON under a caller key and read back through
 * a TypeToken, so the read type must match what was written. The AppData helpers use the AppData
 * class name as key: putAppData saves the shared Constants.appData, and getAppData returns a new
 * AppData when nothing is stored. Writes go through apply, so they finish asynchronously.
 */
package com.ixtetia.booster.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtetia.booster.main.Constants;
import com.ixtetia.booster.main.model.AppData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;

public class Pref {

    private static final String KEY_APP_INSTALLED = "KEY_APP_INSTALLED";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("sett", Context.MODE_PRIVATE);
    }

    public static void putData(Context context, String key, Object data) {
        // data must not be null, because its runtime class chooses the fields Gson writes.
        String json = new Gson().toJson(data, data.getClass());
        getSharedPreferences(context).edit().putString(key, json).apply();
    }

    public static <T> T getData(Context context, String key, TypeToken<T> typeToken) {
        String finalString = getSharedPreferences(context).getString(key, null);
        // A missing key yields a null string, and Gson then returns null instead of throwing.
        return new Gson().fromJson(finalString, typeToken.getType());
    }

    public static void putString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getSharedPreferences(context).getString(key, null);
    }

    public static void putAppsInstalled(Context context, HashSet<String> apps) {
        getSharedPreferences(context).edit().putStringSet(KEY_APP_INSTALLED, apps).apply();
    }

    public static HashSet<String> getAppsInstalled(Context context) {
        // With no stored set, a new empty HashSet is returned.
        return (HashSet<String>) getSharedPreferences(context).getStringSet(KEY_APP_INSTALLED, new HashSet<>());
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static Boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static Boolean contains(Context context, String key) {
        return getSharedPreferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }

    public static AppData getAppData(Context context) {
        AppData appData = getData(context, AppData.class.getName(), new TypeToken<AppData>() {});
        // Turns the null from a missing key into a default AppData.
        return appData == null ? new AppData() : appData;
    }

    public static void putAppData(Context context) {
        // When Constants.appData is null nothing is written, so the previously stored value stays.
        if (Constants.appData != null) putData(context, AppData.class.getName(), Constants.appData);
    }

    public static void removeSettings(Context context) {
        remove(context, AppData.class.getName());
    }
}
