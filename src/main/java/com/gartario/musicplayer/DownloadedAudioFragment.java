/*
 * Lists the tracks stored in the downloaded-tracks database in a RecyclerView, using the same song
 * adapter as the online lists. onAttach checks the host type and keeps its context. onCreateView
 * reads all saved rows once, closes the helper and hands the list to the adapter, so a download
 * that finishes later appears only when the view is created again.
 */
package com.gartario.musicplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.ListenerIntarfaces.OnSongSelectListener;
import com.gartario.musicplayer.Rest.AudioData;

import java.util.List;

/**
 * Shows the downloaded tracks recorded in MediaDBHelper. The host activity must implement
 * OnSongSelectListener.
 */
public class DownloadedAudioFragment extends Fragment {
    /**
     * Holds the context passed to onAttach (the host activity), which both the layout manager and
     * the adapter receive.
     */
    private Context applicationContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked here so that a host without the listener fails as soon as the fragment is
        // attached.
        if (context instanceof OnSongSelectListener) {
            applicationContext = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSongSelectListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloaded_audio, container, false);
        // The layout root is expected to be the RecyclerView itself; otherwise the view is
        // returned as inflated and no database read happens.
        if (view instanceof RecyclerView) {
            MediaDBHelper helper = new MediaDBHelper(applicationContext);
            List<AudioData> list = helper.getMediaData();
            // The rows are already copied into the list, so the helper can be closed before the
            // adapter is built.
            helper.closeAllConnections();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(applicationContext));
            recyclerView.setAdapter(new SongListRecyclerViewAdapter(list, applicationContext));
        }
        return view;
    }
}
