package com.dalvaria.iboxtv.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

/**
 * Lists of objects kept in the app's shared preferences as JSON.
 */
public class TinyDB {

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public void putListObject(String key, ArrayList<?> list) {
        preferences.edit().putString(key, gson.toJson(list)).apply();
    }

    /** The list stored under key, each entry read back as a new type; empty when nothing is. */
    public <T> ArrayList<T> getListObject(String key, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, type));
            }
        }
        return list;
    }
}
