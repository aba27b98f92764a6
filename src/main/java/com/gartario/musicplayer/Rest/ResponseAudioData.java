/*
 * Gson shape of an audio answer, {"response": {"items": [...]}}; either level is null when
 * missing, so callers check getAudioData before the list.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseAudioData {
    @SerializedName("response")
    private AudioListData audioData;

    public AudioListData getAudioData() {
        return audioData;
    }

    public static class AudioListData {
        @SerializedName("items")
        private List<AudioData> audioDataList;

        public List<AudioData> getAudioDataList() {
            return audioDataList;
        }
    }
}
