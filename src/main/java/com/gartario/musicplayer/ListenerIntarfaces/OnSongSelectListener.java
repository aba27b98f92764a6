/*
 * Callbacks the host activity implements for song rows: play a chosen track with its list and the
 * row holders, queue a download, or delete a downloaded track.
 */
package com.gartario.musicplayer.ListenerIntarfaces;

import android.view.View;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.Rest.AudioData;

import java.util.List;

public interface OnSongSelectListener {
    void onSongSelect(List<SongListRecyclerViewAdapter.ViewHolder> holder, Integer paramater, List<AudioData> list, View view);

    void onSongDownloadSelect(AudioData audioData);

    void onSongDeleteSelect(List<AudioData> list, AudioData audioData, SongListRecyclerViewAdapter.ViewHolder holder);
}
