/*
 * Thin static wrapper over the system DownloadManager. download queues one track with a file
 * destination and returns the id the system assigns; downloadComplete later looks that id up to
 * learn whether it finished successfully. DownloadStackData bundles a queued id with its track and
 * target path, so a caller can match a finished id back to its track.
 */
package com.gartario.musicplayer.Network;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.gartario.musicplayer.Rest.AudioData;

import java.io.File;

/**
 * Hands tracks to the system DownloadManager and asks it how a download ended.
 */
public class DownLoadHelper {

    // Saves the track as folder/"Artist - Title".mp3 and returns the DownloadManager id
    public static long download(Context context, AudioData audioData, String folder) {
        // Both the notification title and the file name come from AudioData.toString; the Request
        // constructor throws IllegalArgumentException for a url that is not http or https.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(audioData.getUrl()))
                .setTitle(audioData.toString())
                .setDestinationUri(Uri.fromFile(new File(folder, audioData.toString() + ".mp3")));
        return manager(context).enqueue(request);
    }

    public static boolean downloadComplete(Context context, long id) {
        // An unknown or removed id gives an empty cursor and so false; running, paused and failed
        // downloads also give false.
        try (Cursor cursor = manager(context).query(new DownloadManager.Query().setFilterById(id))) {
            return cursor.moveToFirst()
                    && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    private static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Immutable record pairing a DownloadManager id with the track and the file path it is being
     * saved to.
     */
    public static class DownloadStackData {
        public final String filePath;
        public final AudioData audioData;
        public final long stackId;

        public DownloadStackData(String filePath, AudioData audioData, long stackId) {
            this.filePath = filePath;
            this.audioData = audioData;
            this.stackId = stackId;
        }
    }
}
