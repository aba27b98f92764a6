/*
 * Robolectric tests of SettingsActivity. Before each test, one 1500-byte track is written into
 * external storage's Music folder and recorded in MediaDBHelper. The tests then check the shown
 * download folder and cache size, clearing the downloads, choosing a folder in the picker,
 * resetting to the default folder and leaving with the up arrow. Folder changes are checked both
 * on screen and in UserDBHelper.
 */
package com.gartario.musicplayer;

import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.DataBase.UserDBHelper;
import com.gartario.musicplayer.Rest.AudioData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {
    /**
     * The default folder that the screen is expected to show when UserDBHelper holds no other
     * choice.
     */
    private final String downloads =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    private File music;
    private File song;

    // One downloaded track of 1500 bytes in Music, the chosen folder
    @Before
    public void downloadIntoMusic() throws Exception {
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        song = new File(music, "Queen - Bohemian Rhapsody.mp3");
        // The label that follows divides by 1000: 1500 bytes shows as "1.5 kB" and an empty folder
        // as "0 B".
        Files.write(song.toPath(), new byte[1500]);
        // The database row carries the file's path, which is how clearing and resetting find the
        // file to delete.
        new MediaDBHelper(RuntimeEnvironment.getApplication())
                .addSavedAudioData(new AudioData(101, "Queen", "Bohemian Rhapsody", 355, song.getPath()));
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFolderAndSizeAndClearsDownloads() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(downloads, text(activity, R.id.text_folder_path));
        assertEquals("Очистить загрузки ( 1.5 kB )", text(activity, R.id.audio_cache_size));

        // Clicking the size label deletes the file and its database rows and refreshes the label
        // in place.
        activity.findViewById(R.id.audio_cache_size).performClick();
        assertFalse(song.exists());
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
        assertEquals("Очистить загрузки ( 0 B )", text(activity, R.id.audio_cache_size));
    }

    @Test
    public void choosesAFolderInThePicker() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.download_layout_folder).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The folder list is the first child of the dialog's custom content frame. Its items are
        // compared as plain folder-name strings.
        ListView folders = (ListView) ((ViewGroup) picker.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        shadowOf(folders).performItemClick(indexOf(folders, "Music"));
        // Once inside Music, ".." is always the first entry. Tapping it goes back up, and the test
        // opens Music again before confirming, so the picker returns the folder it currently
        // shows.
        assertEquals(0, indexOf(folders, ".."));
        shadowOf(folders).performItemClick(0);
        shadowOf(folders).performItemClick(indexOf(folders, "Music"));
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));

        assertEquals(music.getAbsolutePath(), text(activity, R.id.text_folder_path));
        assertEquals(music.getAbsolutePath(), new UserDBHelper(activity).getDownloadFolderPath());
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                return i;
        // Failing with the missing name makes it clear which folder the picker did not list.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void resetToTheDefaultFolderDeletesTheOldDownloads() {
        // The folder is stored before the activity is built, so the screen reads it on creation.
        new UserDBHelper(RuntimeEnvironment.getApplication()).changeSaveFileDirectory(music.getAbsolutePath());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(music.getAbsolutePath(), text(activity, R.id.text_folder_path));

        // Resetting also deletes the downloads in the old folder and their rows, not just the
        // stored path.
        activity.findViewById(R.id.set_default_folder).performClick();
        assertEquals(downloads, text(activity, R.id.text_folder_path));
        assertEquals(downloads, new UserDBHelper(activity).getDownloadFolderPath());
        assertFalse(song.exists());
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
    }

    @Test
    public void theUpArrowLeavesTheScreen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Up is delivered as the android.R.id.home menu item. Handling it must finish the
        // activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
