/*
 * Wraps the private SharedPreferences file named "preference". Each with() call creates a new
 * wrapper. When a key is absent, the getters return defaults: an empty token, user id 0 and auth
 * false. Each setter writes one key and returns this, so writes can be chained as the login
 * activity does.
 */
package com.gartario.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Класс для хранения настроек и данных
 */

public class Pref {
    private SharedPreferences sharedPreferences;

    private Pref(Context context) {
        sharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE);
    }

    public static Pref with(Context context) {
        return new Pref(context);
    }

    String getToken() {
        return sharedPreferences.getString("token", "");
    }

    public int getUserId() {
        return sharedPreferences.getInt("user", 0);
    }

    boolean getVKAuth() {
        return sharedPreferences.getBoolean("auth", false);
    }

    public Pref setCurrTheme(int theme) {
        // Every setter commits its own edit with apply, which writes asynchronously, so a chain of
        // three setters makes three separate edits.
        sharedPreferences.edit().putInt("theme", theme).apply();
        return this;
    }

    public Pref setToken(String token) {
        sharedPreferences.edit().putString("token", token).apply();
        return this;
    }

    public Pref setUserId(int id) {
        sharedPreferences.edit().putInt("user", id).apply();
        return this;
    }

    public Pref setVKAuth(boolean auth) {
        sharedPreferences.edit().putBoolean("auth", auth).apply();
        return this;
    }
}
