/*
 * Keeps a local SQLite table of downloaded tracks keyed by the track's aid, so saving the same
 * track again replaces its row. Callers store an AudioData after its download, check or delete it
 * by aid, and read every row back as an AudioData already marked as downloaded. Each method opens
 * the database on demand, and closeAllConnections closes it when a caller is done.
 */
package com.gartario.musicplayer.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartario.musicplayer.Rest.AudioData;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded tracks; each record's url is the local file.
 */
public class MediaDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "media";

    public MediaDBHelper(Context context) {
        super(context, "media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getMediaData reads the columns by index 0 to 4 in exactly this
        // order.
        db.execSQL("CREATE TABLE " + TABLE + " (aid INTEGER PRIMARY KEY, artist TEXT, title TEXT, duration INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addSavedAudioData(AudioData audioData) {
        ContentValues values = new ContentValues();
        values.put("aid", audioData.getAid());
        values.put("artist", audioData.getArtistName());
        values.put("title", audioData.getName());
        values.put("duration", audioData.getDuration());
        values.put("url", audioData.getUrl());
        // CONFLICT_REPLACE turns a second save of the same aid into an overwrite rather than an
        // error.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isExist(AudioData audioData) {
        // Only the aid is compared, so a track counts as saved even if its other fields have
        // changed since.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, "aid = ?",
                new String[]{String.valueOf(audioData.getAid())}, null, null, null)) {
            // True when at least one row matched.
            return cursor.moveToFirst();
        }
    }

    public void remove(AudioData audioData) {
        getWritableDatabase().delete(TABLE, "aid = ?", new String[]{String.valueOf(audioData.getAid())});
    }

    public List<AudioData> getMediaData() {
        List<AudioData> list = new ArrayList<>();
        // An empty table gives an empty list, never null; no ORDER BY is given, so row order is
        // whatever SQLite returns.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Indexes follow the CREATE TABLE order: aid, artist, title, duration, url; the
                // url read here is the one saved with the track.
                AudioData audioData = new AudioData(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getInt(3), cursor.getString(4));
                // The downloaded flag has no column, so it is set here on every row read back.
                audioData.setDownloaded(true);
                list.add(audioData);
            }
        }
        return list;
    }

    public void clearMediaData() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void closeAllConnections() {
        close();
    }
}
