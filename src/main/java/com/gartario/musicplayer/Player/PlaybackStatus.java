/*
 * Playback states the service sends in its NOTIFICATION_ACTION broadcast extra.
 */
package com.gartario.musicplayer.Player;

public enum PlaybackStatus {
    PLAYING,
    PAUSED,
    SKIPTONEXT,
    SKIPTOPREVIOUS
}
