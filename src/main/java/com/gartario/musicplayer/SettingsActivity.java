/*
 * Settings screen for the download folder and the cache of downloaded audio. The clear button's
 * label shows the total size of the files recorded in MediaDBHelper. The folder row opens
 * OpenFileDialog; the chosen path is stored through UserDBHelper and the media records are
 * cleared, but the files stay on disk. The default-folder button resets the path to the public
 * Downloads directory and deletes both files and records. The clear button deletes both and then
 * recomputes its label. Each database helper is opened for one operation and closed right after.
 */
package com.gartario.musicplayer;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.DataBase.UserDBHelper;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.Storage.FileHelper;
import com.gartario.musicplayer.Storage.OpenFileDialog;

import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    Button buttonClear;
    Button defaultFolder;
    TextView folderPath;

    private void clearMediaData() {
        MediaDBHelper mediaDBHelper = new MediaDBHelper(getApplicationContext());
        // Only the database records are removed here; the audio files they pointed to stay where
        // they are.
        mediaDBHelper.clearMediaData();
        mediaDBHelper.closeAllConnections();
    }

    private void deleteMediaFiles() {
        MediaDBHelper mediaDBHelper = new MediaDBHelper(getApplicationContext());
        List<AudioData> list = mediaDBHelper.getMediaData();

        // Each recorded file is deleted by its stored url first, and the records are cleared only
        // after the loop has gone through the whole list.
        for (AudioData ad : list)
            FileHelper.deleteFile(ad.getUrl());

        mediaDBHelper.clearMediaData();
        mediaDBHelper.closeAllConnections();
    }

    private String sumSize() {
        MediaDBHelper mediaDBHelper = new MediaDBHelper(getApplicationContext());
        List<AudioData> list = mediaDBHelper.getMediaData();

        // The sizes are added as a long before formatting. For example, files of 1500 and 2500
        // bytes give 4000, which humanReadableByteCount turns into the label text.
        long sum = 0;

        for (AudioData ad : list)
            sum += FileHelper.getFileSize(ad.getUrl());

        mediaDBHelper.closeAllConnections();

        return FileHelper.humanReadableByteCount(sum, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        buttonClear = (Button) findViewById(R.id.audio_cache_size);
        folderPath = (TextView) findViewById(R.id.text_folder_path);
        defaultFolder = (Button) findViewById(R.id.set_default_folder);

        // The label reads as the clear_folder text followed by the size in parentheses; it is
        // computed once here and again only after a clear.
        buttonClear.setText(getResources().getText(R.string.clear_folder) + " ( " + sumSize() + " )");

        UserDBHelper dbHelper = new UserDBHelper(getApplicationContext());
        // The stored download path is shown as it is kept in the user database, and the helper is
        // closed right after the read.
        folderPath.setText(dbHelper.getDownloadFolderPath());
        dbHelper.closeAllConnections();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbarSettings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.download_layout_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenFileDialog openFileDialog = new OpenFileDialog(SettingsActivity.this);
                openFileDialog.setOpenDialogListener(new OpenFileDialog.OpenDialogListener() {
                    @Override
                    public void OnSelectedFile(String fileName) {
                        folderPath.setText(fileName);
                        UserDBHelper dbHelper = new UserDBHelper(getApplicationContext());
                        dbHelper.changeSaveFileDirectory(fileName);
                        dbHelper.closeAllConnections();

                        // After a folder change the records are forgotten, but the files remain in
                        // the old folder, so the size label no longer counts them.
                        clearMediaData();
                    }
                });
                openFileDialog.show();
            }
        });

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMediaFiles();
                // After deleteMediaFiles the record list is empty, so sumSize adds nothing and the
                // label shows the formatted size for 0 bytes.
                buttonClear.setText(getResources().getText(R.string.clear_folder) + " ( " + sumSize() + " )");
            }
        });

        defaultFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the path already shows the Downloads directory the handler returns early, so
                // no files are deleted.
                if (folderPath.getText().toString().equals(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()))
                    return;

                folderPath.setText(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

                UserDBHelper dbHelper = new UserDBHelper(getApplicationContext());

                dbHelper.changeSaveFileDirectory(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

                dbHelper.closeAllConnections();

                // The files are deleted at the urls recorded before the reset, which point into
                // the previous folder. Unlike the folder-row handler, this one does not refresh
                // the size label.
                deleteMediaFiles();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow behaves exactly like the back button, and returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }
}
