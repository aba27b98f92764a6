/*
 * Shared base for the app's Robolectric tests, which talk to a local VK API server over real HTTP.
 * The server starts before a test class unless "vk.api.url" is already set. The property has to be
 * in place before VKAudioAPI is first used, because its singleton reads the address only once. The
 * helpers sign in, open the drawer screen and wait for lists. Waiting means idling the paused main
 * looper again and again, because answers arrive on network threads and reach the views only when
 * the looper runs.
 */
package com.gartario.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.sdk.VKServiceActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vkapi.VkApiServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the VK API stand-in of stubs/, started once on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so tests can stop and restart it; a restart has to reuse the port, because VKAudioAPI
     * keeps the address it was built with.
     */
    static VkApiServer server;
    static ActivityController<MainDrawerActivity> drawerScreen;

    @BeforeClass
    public static void startVkApi() throws IOException {
        if (System.getProperty("vk.api.url") == null) {
            // Port 0 lets the server take any free port, and the address it reports then goes into
            // the property.
            server = VkApiServer.start(0);
            System.setProperty("vk.api.url", server.getUrl());
        }
    }

    // What VK's login screen hands back to the SDK for user 1
    static Intent tokenResult() {
        // user_id=1 here is what getUserUID later returns for every request.
        return new Intent().putExtra("extra-token-data", "access_token=token1&user_id=1&expires_in=0");
    }

    static void signIn() {
        // The activity is only built, not created; handing it an authorization result, as if the
        // login screen had returned, makes the SDK take the token of user 1.
        Robolectric.buildActivity(VKServiceActivity.class).get().onActivityResultPublic(
                VKServiceActivity.VKServiceType.Authorization.getOuterCode(), Activity.RESULT_OK, tokenResult());
    }

    static MainDrawerActivity openDrawerScreen() {
        // Signing in first gives the screen a token for its very first requests.
        signIn();
        drawerScreen = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        MainDrawerActivity activity = drawerScreen.get();
        TextView name = activity.findViewById(R.id.textPersonFullNameDrawer);
        // The header name fills in only once the users.get answer arrives, so a filled name shows
        // the first load has finished.
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    // A tap, then what it posted (ButterKnife takes further taps only after that)
    static void click(View view) {
        // performClick is true only when a click listener ran, so a view without one fails here.
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        // Ten seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks due within the next 20 ms of looper time, including answers posted
            // from network threads.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives the network threads real time before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // The list of the screen shown in the drawer's container, once it holds n items
    static RecyclerView list(Activity activity, int n) {
        ViewGroup container = activity.findViewById(R.id.mainContainer);
        // The item count alone is not enough: rows are laid out later, and callers read them with
        // getChildAt. For n above 0, at least one row view must therefore exist as well; n = 3
        // waits for three adapter items and a laid-out row.
        waitFor(() -> container.getChildAt(0) instanceof RecyclerView
                && ((RecyclerView) container.getChildAt(0)).getAdapter().getItemCount() == n
                && (n == 0 || ((RecyclerView) container.getChildAt(0)).getChildCount() > 0));
        return (RecyclerView) container.getChildAt(0);
    }

    static String text(RecyclerView list, int row, int id) {
        // row counts laid-out child views, not adapter positions.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
