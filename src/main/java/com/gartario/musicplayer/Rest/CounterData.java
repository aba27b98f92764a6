/*
 * Gson-mapped VK counters object that keeps only the audio count, which is null when the field is
 * absent.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

public class CounterData {
    @SerializedName("audios")
    private Integer countOfAudio;

    public Integer getCountOfAudio() {
        return countOfAudio;
    }
}
