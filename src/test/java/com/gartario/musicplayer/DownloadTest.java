/*
 * Checks the download or delete icon of track rows against the saved-media database and the files
 * on disk. Downloads go through a permission request and then DownloadManager, whose Robolectric
 * shadow only records requests. The test therefore writes the file and sets the request status
 * itself before sending the completion broadcast the app listens for. The other tests put a file
 * and its record in place first. They check that deleting removes the file, the record and the
 * row, and that the icon follows the track rather than the reused row view.
 */
package com.gartario.musicplayer;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.Rest.AudioData;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {

    /**
     * The resource id the row icon's drawable was made from, which tells the download icon from
     * the delete icon.
     */
    private static int icon(RecyclerView list, int row) {
        ImageView view = list.getChildAt(row).findViewById(R.id.item_song_download_or_delete_icon);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void downloadAsksForStorageThenRecordsTheCompletedFile() throws Exception {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView list = DrawerTest.pick(activity, R.id.nav_person, 3);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Another app's download finishing while none of ours is queued
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(getMainLooper()).idle();

        click(list.getChildAt(0).findViewById(R.id.item_song_download_or_delete_icon));
        // The icon turns to delete right after the tap, before the permission is granted or
        // anything is queued.
        assertEquals(R.drawable.ic_actio_delete, icon(list, 0));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied permission queues nothing.
        assertEquals(0, shadowOf(manager).getRequestCount());

        // The host's part: the user grants the permission, DownloadManager writes the file
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting it queues exactly one request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Queen - Bohemian Rhapsody.mp3");
        // The request id is the one the activity keeps in the first stackData entry.
        DownloadManager.Request request = shadowOf(manager).getRequest(activity.stackData.get(0).stackId);
        // The file goes into the public Downloads folder, named "artist - title.mp3".
        assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[100]);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(getMainLooper()).idle();
        // A completion broadcast while the request still reports running records nothing.
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(getMainLooper()).idle();

        List<AudioData> saved = new MediaDBHelper(activity).getMediaData();
        assertEquals(1, saved.size());
        // The record carries the first row's aid, 101, and the local file path as its url.
        assertEquals(101, (int) saved.get(0).getAid());
        assertEquals(file.getPath(), saved.get(0).getUrl());
    }

    @Test
    public void savedScreenListsDownloadsAndDeleteRemovesFileRecordAndRow() throws Exception {
        MainDrawerActivity activity = openDrawerScreen();
        File file = new File(activity.getExternalFilesDir(null), "Кино - Группа крови.mp3");
        Files.write(file.toPath(), new byte[100]);
        // A record pointing at an existing file in the app's external files folder, as a finished
        // download leaves it.
        new MediaDBHelper(activity).addSavedAudioData(new AudioData(105, "Кино", "Группа крови", 287, file.getPath()));

        RecyclerView list = DrawerTest.pick(activity, R.id.nav_saved, 1);
        assertEquals("Сохранённое", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Группа крови", text(list, 0, R.id.item_song_name));
        // Saved tracks show the delete icon.
        assertEquals(R.drawable.ic_actio_delete, icon(list, 0));

        click(list.getChildAt(0).findViewById(R.id.item_song_download_or_delete_icon));
        assertFalse(file.exists());
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
        // Waits until the list has no rows left.
        list(activity, 0);
    }

    @Test
    public void aTrackSavedEarlierShowsDeleteInMyMusicAndDeletesItsFile() throws Exception {
        MainDrawerActivity activity = openDrawerScreen();
        File file = new File(activity.getExternalFilesDir(null), "Queen - Bohemian Rhapsody.mp3");
        Files.write(file.toPath(), new byte[100]);
        new MediaDBHelper(activity).addSavedAudioData(new AudioData(101, "Queen", "Bohemian Rhapsody", 355, file.getPath()));

        RecyclerView list = DrawerTest.pick(activity, R.id.nav_person, 3);
        // Track 101 is in row 0 and has a saved record, so it shows delete; row 1 has none and
        // shows download.
        assertEquals(R.drawable.ic_actio_delete, icon(list, 0));
        assertEquals(R.drawable.ic_action_download, icon(list, 1));
        // Rows rebound to other tracks, as a refresh does
        Collections.reverse(((SongListRecyclerViewAdapter) list.getAdapter()).list);
        list.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_download, icon(list, 0));
        // After the rebind the saved track sits in row 2, and its delete icon moved with it.
        assertEquals(R.drawable.ic_actio_delete, icon(list, 2));

        click(list.getChildAt(2).findViewById(R.id.item_song_download_or_delete_icon));
        assertFalse(file.exists());
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
        // With its file and record gone, the same row shows download again.
        assertEquals(R.drawable.ic_action_download, icon(list, 2));
    }
}
