/*
 * Opens a URL in a Chrome Custom Tab with default settings, converting the string with Uri.parse.
 */
package com.gartario.musicplayer.CustomTab;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

public class CustomTabHelper {
    public static void launchUrl(Context context, String url){
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }
}
