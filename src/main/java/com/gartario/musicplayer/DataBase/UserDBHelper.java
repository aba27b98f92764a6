/*
 * Stores user settings as name/value rows in a small SQLite table; at present only the download
 * folder is kept, under one fixed name. Reading falls back to the public Downloads folder while no
 * row exists, so deleting the row restores the default. Sign-in data lives in Pref rather than in
 * this table, and clearAuthData resets it there.
 */
package com.gartario.musicplayer.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.gartario.musicplayer.Pref;

/**
 * The user's settings: the download folder, by default the public Downloads folder.
 */
public class UserDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "settings";
    private static final String DOWNLOAD_FOLDER = "download_folder";
    /**
     * Kept only for clearAuthData, which needs a Context to reach Pref.
     */
    private final Context context;

    public UserDBHelper(Context context) {
        super(context, "user.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String getDownloadFolderPath() {
        // name is the primary key, so at most one row can match.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "name = ?",
                new String[]{DOWNLOAD_FOLDER}, null, null, null)) {
            if (cursor.moveToFirst())
                return cursor.getString(0);
        }
        // Reached when nothing was saved or after clearPathData; the default is not written back
        // to the table.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public void changeSaveFileDirectory(String path) {
        ContentValues values = new ContentValues();
        values.put("name", DOWNLOAD_FOLDER);
        values.put("value", path);
        // Replacing on the primary key keeps a single download-folder row however often the folder
        // changes.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Back to the default folder
    public void clearPathData() {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{DOWNLOAD_FOLDER});
    }

    // Forgets the sign-in that the login screen stored
    public void clearAuthData() {
        // Sets the sign-in flag to false and the user id to 0, and overwrites the stored token.
        Pref.with(context).setVKAuth(false).setUserId(0).setToken("");
    }

    public void closeAllConnections() {
        close();
    }
}
