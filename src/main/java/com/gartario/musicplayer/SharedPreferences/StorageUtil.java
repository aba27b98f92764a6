/*
 * Keeps the current playlist as Gson JSON and the current track index in one private
 * SharedPreferences file, so any component with a Context can read them back. Storing replaces the
 * previous value, and clearing drops both.
 */
package com.gartario.musicplayer.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartario.musicplayer.Rest.AudioData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The player's playlist and the index of its current track, shared by the activity and the
 * service.
 */
public class StorageUtil {
    private static final String STORAGE = "com.gartario.musicplayer.STORAGE";
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<AudioData> list) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadAudio right after this already sees the new list.
        preferences.edit().putString("audioArrayList", new Gson().toJson(list)).apply();
    }

    // null when no playlist is stored
    public ArrayList<AudioData> loadAudio() {
        String json = preferences.getString("audioArrayList", null);
        return new Gson().fromJson(json, new TypeToken<ArrayList<AudioData>>() {}.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    // -1 when no index is stored
    public int loadAudioIndex() {
        return preferences.getInt("audioIndex", -1);
    }

    /**
     * Clears every key of this preferences file, so afterwards loadAudio returns null and
     * loadAudioIndex returns -1.
     */
    public void clearCachedAudioPlaylist() {
        preferences.edit().clear().apply();
    }
}
