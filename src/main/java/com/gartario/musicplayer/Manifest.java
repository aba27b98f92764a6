/*
 * Holds two permission name strings as constants under Manifest.permission for code use.
 */
package com.gartario.musicplayer;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.gartario.musicplayer.permission.C2D_MESSAGE";
        public static final java.lang.String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
    }
}
