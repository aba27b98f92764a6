/*
 * Adapts VKAudioAPI to AudioDataReturner for a friend's audio: returner passes the id and callback
 * straight to getMusicByOwnerId, and the answer arrives later on the callback.
 */
package com.gartario.musicplayer;

import com.gartario.musicplayer.Rest.ResponseAudioData;
import com.gartario.musicplayer.SDK.AudioDataReturner;
import com.gartario.musicplayer.SDK.VKAudioAPI;

import retrofit2.Callback;

/**
 * An AudioDataReturner that asks VKAudioAPI.getMusicByOwnerId for a friend's tracks.
 */
final class FriendAudioReturner implements AudioDataReturner {
  private final VKAudioAPI api;

  public FriendAudioReturner(VKAudioAPI api) {
    this.api = api;
  }

  /**
   * The friend's user id is passed through unchanged as the owner id.
   */
  private final void delegate(Integer userId, Callback<ResponseAudioData> callback) {
    api.getMusicByOwnerId(userId, callback);
  }

  @Override
  public final void returner(Integer userId, Callback<ResponseAudioData> callback) {
    delegate(userId, callback);
  }
}
