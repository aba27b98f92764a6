package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson shape of an answer whose response is a plain array of tracks.
 */
public class ResponsePopularAudioData {
    @SerializedName("response")
    private List<AudioData> audioDataList;

    public List<AudioData> getAudioDataList() {
        return audioDataList;
    }
}
