/*
 * One-method strategy for an asynchronous audio request; the result or failure arrives on the
 * given Retrofit callback.
 */
package com.gartario.musicplayer.SDK;

import com.gartario.musicplayer.Rest.ResponseAudioData;

import retrofit2.Callback;

/**
 * Fetches the tracks of one owner id; UserAudioFragment calls it without knowing which request it
 * makes.
 */
public interface AudioDataReturner {
    void returner(Integer userId, Callback<ResponseAudioData> callback);
}
