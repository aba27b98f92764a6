/*
 * Robolectric tests of playback from the My music list. myMusic opens the drawer screen, creates
 * MediaPlayerService itself and makes it the service that bindService reaches. tapPlay then
 * delivers the start intent by hand. Checks compare the MediaPlayer's data source and playing
 * state, and the play or pause icon on the first three rows. They cover taps, notification
 * actions, a playlist left in StorageUtil and a recreated screen.
 */
package com.gartario.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;

import com.gartario.musicplayer.Adapters.SongListRecyclerViewAdapter;
import com.gartario.musicplayer.Player.MediaPlayerService;
import com.gartario.musicplayer.Player.PlaybackStatus;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.SharedPreferences.StorageUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * controller, service and tracks are set only by myMusic, so every test that taps or asserts
     * playback must call it first.
     */
    private ServiceController<MediaPlayerService> controller;
    private MediaPlayerService service;
    private List<AudioData> tracks;

    // My music, with the host's part done: the tracks' sources are known to its MediaPlayer, and
    // the service that the activity binds is this one
    private RecyclerView myMusic() {
        RecyclerView list = DrawerTest.pick(openDrawerScreen(), R.id.nav_person, 3);
        // The adapter's own list is read, so the expected URLs are exactly those that the rows
        // play.
        tracks = ((SongListRecyclerViewAdapter) list.getAdapter()).list;
        for (AudioData track : tracks)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getUrl()), new ShadowMediaPlayer.MediaInfo(300000, 0));
        // Only create() runs here. Start commands are delivered by tapPlay and notificationAction,
        // not by the controller.
        controller = Robolectric.buildService(MediaPlayerService.class).create();
        service = controller.get();
        // Binding from the activity now returns this service's binder, so the activity and the
        // test drive one MediaPlayerService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        return list;
    }

    private void tapPlay(RecyclerView list, int row) {
        click(list.getChildAt(row).findViewById(R.id.item_action_button));
        // The host starts the service once; bindService is listed as a start too
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (start != null) {
            service.onStartCommand(start, 0, 1);
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        }
        // Runs the work posted to the main looper, such as media player callbacks and list
        // updates, before anything is asserted.
        shadowOf(getMainLooper()).idle();
    }

    private void assertPlaying(RecyclerView list, int row) {
        assertEquals(DataSource.toDataSource(tracks.get(row).getUrl()), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
        // Exactly one of the first three rows may show pause, so the list must show at least three
        // rows.
        for (int i = 0; i < 3; i++)
            assertEquals(i == row ? R.drawable.ic_action_pause_bars : R.drawable.ic_action_play_arrow, icon(list, i));
    }

    private static int icon(RecyclerView list, int row) {
        ImageButton button = list.getChildAt(row).findViewById(R.id.item_action_button);
        // getCreatedFromResId gives the drawable resource that the button's image was loaded from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseResumeAndSwitchTracksFromTheList() {
        RecyclerView list = myMusic();
        tapPlay(list, 0);
        assertPlaying(list, 0);

        // A second tap on the playing row pauses it, and a third resumes the same source rather
        // than restarting another track.
        tapPlay(list, 0);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play_arrow, icon(list, 0));

        tapPlay(list, 0);
        assertPlaying(list, 0);

        tapPlay(list, 1);
        assertPlaying(list, 1);
    }

    /**
     * Reads the first posted notification, takes the intent saved in the PendingIntent of the
     * chosen action and delivers it as a new start with start id 2.
     */
    private void notificationAction(int action) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        service.onStartCommand(shadowOf(notification.actions[action].actionIntent).getSavedIntent(), 0, 2);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void theNotificationsNextPreviousAndPause() {
        RecyclerView list = myMusic();
        tapPlay(list, 1);
        // Action 2 moves forward and wraps: from row 1 to row 2, then to row 0. Action 0 then goes
        // back from row 0 to row 2. Action 1 pauses.
        notificationAction(2);
        assertPlaying(list, 2);
        notificationAction(2);
        assertPlaying(list, 0);
        notificationAction(0);
        assertPlaying(list, 2);

        notificationAction(1);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_action_play_arrow, icon(list, 2));

        // Destroying the service must also clear the playlist saved in StorageUtil.
        controller.destroy();
        assertNull(new StorageUtil(app).loadAudio());
    }

    @Test
    public void aPlaylistLeftFromAnEarlierRunPlaysOnATap() {
        StorageUtil storage = new StorageUtil(app);
        // A one-track playlist with another URL is saved before the screen opens. The tap must
        // still play row 0 of the shown list, not the saved track.
        storage.storeAudio(new ArrayList<>(Collections.singletonList(
                new AudioData(101, "Queen", "Bohemian Rhapsody", 355, "http://old.example/101.mp3"))));
        storage.storeAudioIndex(0);
        RecyclerView list = myMusic();
        tapPlay(list, 0);
        assertPlaying(list, 0);
    }

    @Test
    public void aRecreatedScreenReloadsItsListAndStartsThePlayerAgain() {
        tapPlay(myMusic(), 0);
        drawerScreen.recreate();
        // The host's part: the service that the old screen stopped is destroyed
        controller.destroy();
        MainDrawerActivity activity = drawerScreen.get();
        RecyclerView list = list(activity, 3);
        // The PAUSED broadcast reaches the new screen before the tap, so the tap must start the
        // service again rather than resume.
        activity.sendBroadcast(new Intent("com.example_dev.vkplayer.Player.NOTIFICATION_ACTION")
                .putExtra("EXTRA_NOTIFICATION_ACTION", PlaybackStatus.PAUSED));
        shadowOf(getMainLooper()).idle();

        click(list.getChildAt(1).findViewById(R.id.item_action_button));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());
        // The tapped row's index is saved, so the restarted service finds it in StorageUtil.
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
    }
}
