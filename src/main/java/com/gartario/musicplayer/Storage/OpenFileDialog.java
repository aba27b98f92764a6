/*
 * Builds a folder-browsing dialog that starts at external storage and holds the folder being
 * browsed in currentFolder. A tap on a row changes that folder and refills the same adapter
 * through showFolders, which also updates the title. OK hands the folder's absolute path to the
 * listener, and Cancel just closes the dialog. Only folders are listed, never files, so the result
 * is always a folder.
 */
package com.gartario.musicplayer.Storage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder picker: lists the folders of the current one, ".." goes up, and OK hands over the
 * current folder's path.
 */
public class OpenFileDialog extends AlertDialog.Builder {
    private static final String PARENT = "..";
    private File currentFolder = Environment.getExternalStorageDirectory();
    private final ArrayAdapter<String> adapter;
    private OpenDialogListener listener;
    private AlertDialog dialog;

    public interface OpenDialogListener {
        void OnSelectedFile(String fileName);
    }

    public OpenFileDialog(Context context) {
        super(context);
        // One adapter for the life of the dialog; showFolders clears and refills it in place.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                String name = adapter.getItem(position);
                // ".." moves to the parent; any other row name is a child folder of the current
                // one.
                currentFolder = PARENT.equals(name) ? currentFolder.getParentFile() : new File(currentFolder, name);
                showFolders();
            }
        });
        setView(listView);
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // With no listener set, OK just closes the dialog.
                if (listener != null)
                    listener.OnSelectedFile(currentFolder.getAbsolutePath());
            }
        });
        setNegativeButton(android.R.string.cancel, null);
        showFolders();
    }

    public OpenFileDialog setOpenDialogListener(OpenDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public AlertDialog show() {
        // Kept so later navigation can retitle the dialog already on screen, which the builder's
        // own setTitle no longer reaches.
        dialog = super.show();
        return dialog;
    }

    private void showFolders() {
        adapter.clear();
        // Offered only when a parent exists, so choosing ".." never makes currentFolder null.
        if (currentFolder.getParentFile() != null)
            adapter.add(PARENT);
        // Null when the folder cannot be read, and the list then holds only "..".
        File[] folders = currentFolder.listFiles();
        if (folders != null) {
            // File compares by path name, so the folders appear in name order.
            Arrays.sort(folders);
            for (File folder : folders)
                if (folder.isDirectory())
                    adapter.add(folder.getName());
        }
        if (dialog != null)
            dialog.setTitle(currentFolder.getAbsolutePath());
        else
            setTitle(currentFolder.getAbsolutePath());
    }
}
