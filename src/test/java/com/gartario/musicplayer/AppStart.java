/*
 * Boots the app under Robolectric the way a launcher would and prints what its first screen shows.
 * It finds the launcher activity through the package's launch intent and runs it through create,
 * start and resume. It then prints the VK API address in use, the activity's title and a flat walk
 * over the visible views.
 */
package com.gartario.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the start command of the README. With the VK API stand-in serving on this machine,
 * Robolectric starts the launcher activity that the manifest names and this prints its screen.
 */
public class AppStart extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent only names the class, so it is loaded by name; the cast is unchecked
        // because the name could be any class.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("VK API: " + System.getProperty("vk.api.url"));
        System.out.println("Screen: " + launcher.getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Depth first: a hidden view hides its whole subtree, groups print only their children, and
     * the indent never grows, so the output is one flat list.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        else if (!(view instanceof ViewGroup))
            System.out.println(indent + view.getClass().getSimpleName());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
