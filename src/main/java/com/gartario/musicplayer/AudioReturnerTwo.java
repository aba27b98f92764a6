package com.gartario.musicplayer;

import com.gartario.musicplayer.SDK.AudioDataReturner;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import retrofit2.Callback;

/**
 * An AudioDataReturner that hands each request to MainDrawerActivity.access$3200. api must be a
 * VKAudioAPI, or the cast throws.
 */
final class AudioReturnerTwo implements AudioDataReturner {
  private final Object api;

  public AudioReturnerTwo(Object api) {
    this.api = api;
  }

  private final void delegate(Integer userId, Callback callback) {
    MainDrawerActivity.access$3200((VKAudioAPI) api, userId, callback);
  }

  @Override
  public final void returner(Integer userId, Callback callback) {
    delegate(userId, callback);
  }
}
