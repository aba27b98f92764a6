package com.gartario.musicplayer;

import com.gartario.musicplayer.SDK.AudioDataReturner;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import retrofit2.Callback;

/**
 * An AudioDataReturner that hands each request to MainDrawerActivity.access$3000. api must be a
 * VKAudioAPI, or the cast throws.
 */
final class AudioReturnerThree implements AudioDataReturner {
  private final Object api;

  public AudioReturnerThree(Object api) {
    this.api = api;
  }

  private final void delegate(Integer userId, Callback callback) {
    MainDrawerActivity.access$3000((VKAudioAPI) api, userId, callback);
  }

  @Override
  public final void returner(Integer userId, Callback callback) {
    delegate(userId, callback);
  }
}
