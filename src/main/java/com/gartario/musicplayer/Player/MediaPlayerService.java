/*
 * Bound and started service that plays the playlist saved in StorageUtil, posts a playback
 * notification and tells the app what changed. Playback always begins by reloading the list and
 * index from storage, so callers store them first and then either start the service with no action
 * or send the Broadcast_PLAY_NEW_AUDIO broadcast. Notification buttons come back as start intents
 * with an ACTION_ constant; each one is handled, the notification is rebuilt, and a
 * NOTIFICATION_ACTION broadcast carries the resulting PlaybackStatus. The MediaPlayer is created
 * in onCreate, prepared asynchronously and started in onPrepared.
 */
package com.gartario.musicplayer.Player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.gartario.musicplayer.MainDrawerActivity;
import com.gartario.musicplayer.R;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.SharedPreferences.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the StorageUtil playlist at its stored index, shows the track in a notification with
 * previous, play/pause and next, and reports each change with a NOTIFICATION_ACTION broadcast.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {
    /**
     * Actions carried by the notification buttons' intents; onStartCommand treats ACTION_PLAY the
     * same as any unrecognised action.
     */
    public static final String ACTION_PLAY = "com.gartario.musicplayer.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.gartario.musicplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.gartario.musicplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.gartario.musicplayer.ACTION_NEXT";
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 101;

    /**
     * Public, so bound clients can drive the player directly; it is released in onDestroy and
     * cannot be used after that.
     */
    public MediaPlayer mediaPlayer;
    private final IBinder binder = new LocalBinder();
    /**
     * Both are refreshed from StorageUtil by every playStoredAudio, and buildNotification and the
     * next/previous arithmetic rely on them, so a track must have been played first.
     */
    private ArrayList<AudioData> audioList;
    private int audioIndex;

    /**
     * Lets a client in the same process get the service object from its ServiceConnection and call
     * the public methods.
     */
    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * Any broadcast with the play-new-audio action reloads storage and starts the stored track
     * from the beginning.
     */
    private final BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            playStoredAudio();
            buildNotification(PlaybackStatus.PLAYING);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        // Registered for the whole service lifetime and paired with the unregisterReceiver in
        // onDestroy.
        registerReceiver(playNewAudio, new IntentFilter(MainDrawerActivity.Broadcast_PLAY_NEW_AUDIO));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without an action, including a null intent, means play whatever StorageUtil
        // currently holds.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            playStoredAudio();
            buildNotification(PlaybackStatus.PLAYING);
            return START_NOT_STICKY;
        }
        PlaybackStatus status;
        switch (action) {
            case ACTION_PAUSE:
                pauseMedia();
                status = PlaybackStatus.PAUSED;
                break;
            case ACTION_NEXT:
                // Wraps around: with 5 tracks, next from index 4 goes to 0, and previous from 0
                // goes to 4.
                skipTo(audioIndex == audioList.size() - 1 ? 0 : audioIndex + 1);
                status = PlaybackStatus.SKIPTONEXT;
                break;
            case ACTION_PREVIOUS:
                skipTo(audioIndex == 0 ? audioList.size() - 1 : audioIndex - 1);
                status = PlaybackStatus.SKIPTOPREVIOUS;
                break;
            // ACTION_PLAY and any unknown action resume the current track without reloading it.
            default:
                resumeMedia();
                status = PlaybackStatus.PLAYING;
        }
        // A skip starts a new track, so it shows the playing state; only PAUSED shows the play
        // button.
        buildNotification(status == PlaybackStatus.PAUSED ? status : PlaybackStatus.PLAYING);
        // Receivers must filter on this exact action string; the PlaybackStatus extra is sent as a
        // Serializable enum.
        Intent event = new Intent("com.example_dev.vkplayer.Player.NOTIFICATION_ACTION");
        event.putExtra("EXTRA_NOTIFICATION_ACTION", status);
        sendBroadcast(event);
        return START_NOT_STICKY;
    }

    private void skipTo(int index) {
        // The index is written to storage first because playStoredAudio reads it back from there,
        // not from audioIndex.
        new StorageUtil(getApplicationContext()).storeAudioIndex(index);
        playStoredAudio();
    }

    // A downloaded track plays from its local file, any other from its URL
    private void playStoredAudio() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
        // Relies on the stored index lying within the stored list.
        AudioData audio = audioList.get(audioIndex);
        // reset returns the player to idle, so setDataSource is allowed again while another track
        // is playing or prepared.
        mediaPlayer.reset();
        try {
            // Rows read back by MediaDBHelper are marked downloaded but get no path, so they fall
            // through to url, which there holds the saved value.
            mediaPlayer.setDataSource(audio.isDownloaded() && audio.getPath() != null ? audio.getPath() : audio.getUrl());
        } catch (IOException e) {
            Log.w("MediaPlayerService", e);
            // A source that cannot be opened stops the whole service; onDestroy then releases the
            // player and clears the cached playlist.
            stopSelf();
            return;
        }
        // Prepares without blocking the caller, which matters for network streams; playback starts
        // in onPrepared.
        mediaPlayer.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    public void pauseMedia() {
        // Pausing while paused, or resuming while playing, does nothing.
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void resumeMedia() {
        if (!mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    /**
     * Reads the track at audioIndex, so it must follow a playStoredAudio; the fixed
     * NOTIFICATION_ID makes each call replace the previous notification.
     */
    public void buildNotification(PlaybackStatus playbackStatus) {
        AudioData audio = audioList.get(audioIndex);
        boolean paused = playbackStatus == PlaybackStatus.PAUSED;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (API 26); creating a channel that already exists has
        // no effect, so doing it on every build changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(paused ? R.drawable.ic_action_pause_bars : R.drawable.ic_action_play_arrow)
                .setContentTitle(audio.getName())
                .setContentText(audio.getArtistName())
                .addAction(android.R.drawable.ic_media_previous, "Назад", action(ACTION_PREVIOUS))
                .addAction(paused ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause,
                        paused ? "Играть" : "Пауза", action(paused ? ACTION_PLAY : ACTION_PAUSE))
                .addAction(android.R.drawable.ic_media_next, "Вперёд", action(ACTION_NEXT))
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    private PendingIntent action(String action) {
        Intent intent = new Intent(this, MediaPlayerService.class).setAction(action);
        // Each button gets its own request code from the action string's hash, and a tap delivers
        // the action to onStartCommand.
        return PendingIntent.getService(this, action.hashCode(), intent, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, removes the receiver and the notification, and clears the stored
        // playlist, so a later start finds no cached list until one is stored again.
        mediaPlayer.release();
        unregisterReceiver(playNewAudio);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        new StorageUtil(getApplicationContext()).clearCachedAudioPlaylist();
    }
}
