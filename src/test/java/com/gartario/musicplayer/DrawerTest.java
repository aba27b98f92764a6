/*
 * Drives the drawer screen through real answers from the local VK API server. Each drawer entry or
 * search fills the main container with a list, and the tests read its rows and the toolbar title.
 * Friend and group rows fetch their track counts one by one, so rebinding rows must never show
 * another owner's count. Failure tests stop the server, check the toast and the error dialog, and
 * restart it on the same port, since VKAudioAPI keeps the address it was built with. Logout is
 * checked to clear every kind of stored data.
 */
package com.gartario.musicplayer;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.gartario.musicplayer.Adapters.FriendsListRecyclerViewAdapter;
import com.gartario.musicplayer.Adapters.GroupsListRecyclerViewAdapter;
import com.gartario.musicplayer.DataBase.MediaDBHelper;
import com.gartario.musicplayer.DataBase.UserDBHelper;
import com.gartario.musicplayer.Rest.AudioData;
import com.gartario.musicplayer.SharedPreferences.StorageUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vkapi.VkApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTest {

    static RecyclerView pick(MainDrawerActivity activity, int item, int rows) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's selection handling as a tap in the drawer would;
        // the list with the given row count is then awaited.
        nav.getMenu().performIdentifierAction(item, 0);
        return list(activity, rows);
    }

    // Rows rebound to each other's owner, as a refresh does, show no count until their own arrives
    private static void rebindReversed(RecyclerView owners, List<?> items, String first, String second) {
        Collections.reverse(items);
        owners.getAdapter().notifyDataSetChanged();
        shadowOf(getMainLooper()).idle();
        // The pattern "|2" matches "" or "2". Just after the rebind, a row may show no count or
        // its own count, but never the one left from the previous owner.
        assertTrue(text(owners, 0, R.id.owner_audio_count).matches("|" + first));
        assertTrue(text(owners, 1, R.id.owner_audio_count).matches("|" + second));
        waitFor(() -> text(owners, 0, R.id.owner_audio_count).equals(first)
                && text(owners, 1, R.id.owner_audio_count).equals(second));
    }

    private static String title(MainDrawerActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void headerShowsTheUserAndLoadingEnds() {
        MainDrawerActivity activity = openDrawerScreen();
        assertEquals("Иван Петров", ((TextView) activity.findViewById(R.id.textPersonFullNameDrawer)).getText());
        // Runs three minutes of delayed tasks; the last dialog shown must be closed afterwards, so
        // loading ended and nothing reopened it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noAnswerShowsTheErrorWithRetry() throws Exception {
        int port = server.getPort();
        // With the server stopped, every request fails to connect.
        server.stop();
        try {
            signIn();
            MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
            // The failed request first shows a toast.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // After two minutes of looper time, the error dialog with its retry button is showing.
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            // Restarted on the same port, so the retry reaches the address VKAudioAPI already
            // holds.
            server = VkApiServer.start(port);
            // The positive button retries; success fills the header and closes the dialog.
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TextView name = activity.findViewById(R.id.textPersonFullNameDrawer);
            waitFor(() -> name.getText().length() > 0);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            if (server.getPort() != port)
                server = VkApiServer.start(port);
        }
    }

    @Test
    public void aScreenLeftBeforeTheAnswerShowsNoErrorLater() throws Exception {
        int port = server.getPort();
        server.stop();
        try {
            signIn();
            // The screen is created and destroyed before any failure arrives.
            Robolectric.buildActivity(MainDrawerActivity.class).setup().pause().stop().destroy();
            // Delayed work that follows the failure must not show a dialog for the destroyed
            // screen.
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server = VkApiServer.start(port);
        }
    }

    @Test
    public void myMusicListsTheUsersTracks() {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView list = pick(activity, R.id.nav_person, 3);
        assertEquals("Bohemian Rhapsody", text(list, 0, R.id.item_song_name));
        assertEquals("Queen", text(list, 0, R.id.item_song_artist));
        // 355 seconds show as 05:55, in minutes and seconds.
        assertEquals("05:55", text(list, 0, R.id.item_song_duration));
        // A track of an hour or more gains an hours field: 01:02:05 is 3725 seconds.
        assertEquals("01:02:05", text(list, 2, R.id.item_song_duration));
        assertEquals("Моя музыка", title(activity));
    }

    @Test
    public void recommendationsListFriendsTracksTheUserLacks() {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView list = pick(activity, R.id.nav_recomendation, 2);
        assertEquals("Nothing Else Matters", text(list, 0, R.id.item_song_name));
        assertEquals("Группа крови", text(list, 1, R.id.item_song_name));
        assertEquals("Рекомендации", title(activity));
    }

    @Test
    public void popularListsTheMostHeldTracksFirst() {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView list = pick(activity, R.id.nav_popular, 6);
        assertEquals("Bohemian Rhapsody", text(list, 0, R.id.item_song_name));
        assertEquals("Nothing Else Matters", text(list, 1, R.id.item_song_name));
        assertEquals("Популярное", title(activity));
    }

    @Test
    public void searchFromTheToolbarListsMatchingTracks() {
        MainDrawerActivity activity = openDrawerScreen();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding opens the search field; setQuery with submit true sends the query as pressing
        // enter would.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("КРОВИ", true);
        RecyclerView list = list(activity, 1);
        // The upper-case query still finds the lower-case title.
        assertEquals("Группа крови", text(list, 0, R.id.item_song_name));
        assertEquals("Результаты поиска", title(activity));
    }

    @Test
    public void friendsShowTheirTrackCountsAndTheirTracksOnATap() {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView friends = pick(activity, R.id.nav_friends, 2);
        // The counts arrive row by row after the list itself, so they are awaited separately.
        waitFor(() -> text(friends, 0, R.id.owner_audio_count).equals("3")
                && text(friends, 1, R.id.owner_audio_count).equals("2"));
        assertEquals("Анна Смирнова", text(friends, 0, R.id.owner_name));
        // Reverses the friends and then reverses them back, checking each time that no stale count
        // appears in between.
        rebindReversed(friends, ((FriendsListRecyclerViewAdapter) friends.getAdapter()).list, "2", "3");
        rebindReversed(friends, ((FriendsListRecyclerViewAdapter) friends.getAdapter()).list, "3", "2");
        // Tapping a friend opens that friend's tracks, with the friend's name as the title.
        friends.getChildAt(0).performClick();
        RecyclerView tracks = list(activity, 3);
        assertEquals("Nothing Else Matters", text(tracks, 2, R.id.item_song_name));
        assertEquals("Анна Смирнова", title(activity));
    }

    @Test
    public void groupsShowTheirTrackCountsAndTheirTracksOnATap() {
        MainDrawerActivity activity = openDrawerScreen();
        RecyclerView groups = pick(activity, R.id.nav_groups, 2);
        // As with friends, each group's count arrives after the list.
        waitFor(() -> text(groups, 0, R.id.owner_audio_count).equals("2")
                && text(groups, 1, R.id.owner_audio_count).equals("1"));
        assertEquals("Rock Club", text(groups, 0, R.id.owner_name));
        rebindReversed(groups, ((GroupsListRecyclerViewAdapter) groups.getAdapter()).list, "1", "2");
        rebindReversed(groups, ((GroupsListRecyclerViewAdapter) groups.getAdapter()).list, "2", "1");
        // Tapping a group opens its tracks under the group's name.
        groups.getChildAt(0).performClick();
        RecyclerView tracks = list(activity, 2);
        assertEquals("Nothing Else Matters", text(tracks, 1, R.id.item_song_name));
        assertEquals("Rock Club", title(activity));
    }

    @Test
    public void aFailedRequestShowsItsToastAndKeepsTheList() throws Exception {
        MainDrawerActivity activity = openDrawerScreen();
        int port = server.getPort();
        server.stop();
        try {
            NavigationView nav = activity.findViewById(R.id.nav_view);
            // The popular list request fails to connect.
            nav.getMenu().performIdentifierAction(R.id.nav_popular, 0);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // The toast's text carries the failed address, so it contains the port.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("" + port));
            // The container still holds a list with no rows; the failure adds nothing to it.
            assertEquals(0, ((RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.mainContainer))
                    .getChildAt(0)).getAdapter().getItemCount());
        } finally {
            server = VkApiServer.start(port);
        }
    }

    @Test
    public void anExpiredTokenCrashesNothingAndLeavesTheListsEmpty() {
        signIn();
        VKAccessToken.currentToken().accessToken = "";
        // The header, the popular list and the search all run with this token, and none of them
        // may crash.
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_popular, 0);
        // A success here changes nothing visible, so the test idles for a fixed second instead of
        // waiting on a condition.
        settle();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("КРОВИ", true);
        settle();
        // The header stays blank and the search list empty, yet the title still switches to the
        // search results.
        assertEquals("", ((TextView) activity.findViewById(R.id.textPersonFullNameDrawer)).getText().toString());
        assertEquals(0, list(activity, 0).getAdapter().getItemCount());
        assertEquals("Результаты поиска", title(activity));
    }

    // The VK API stand-in's answers come within this second
    private static void settle() {
        // Real time; waitFor keeps idling the looper meanwhile and so delivers any answer that
        // arrives.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void backWithTheDrawerOpenClosesIt() {
        MainDrawerActivity activity = openDrawerScreen();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Each frame's computeScroll moves the drawer's closing animation on
        waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // Back only closed the drawer; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void privacyPolicyOpensFromTheDrawer() {
        MainDrawerActivity activity = openDrawerScreen();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        // The policy page address is the data of the next activity started.
        assertEquals(Uri.parse("https://player.example/privacypolicy.htm"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void logOutClearsTheStoredDataAndOpensTheLoginScreen() {
        MainDrawerActivity activity = openDrawerScreen();
        UserDBHelper user = new UserDBHelper(activity);
        String defaultFolder = user.getDownloadFolderPath();
        // A changed folder, a stored playlist and a saved record give logout something to clear.
        user.changeSaveFileDirectory("/sdcard/Music");
        AudioData audio = new AudioData(101, "Queen", "Bohemian Rhapsody", 355, "/sdcard/Music/Queen - Bohemian Rhapsody.mp3");
        new StorageUtil(activity).storeAudio(new ArrayList<>(Collections.singletonList(audio)));
        new MediaDBHelper(activity).addSavedAudioData(audio);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);

        // The download folder is back to what it was before the change.
        assertEquals(defaultFolder, user.getDownloadFolderPath());
        // loadAudio returns null once the preferences are cleared.
        assertNull(new StorageUtil(activity).loadAudio());
        assertTrue(new MediaDBHelper(activity).getMediaData().isEmpty());
        assertFalse(VKSdk.isLoggedIn());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen starts in a new task, and this screen finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
