/*
 * Callback the host activity of FriendsListFragment must implement to receive a chosen friend.
 */
package com.gartario.musicplayer.ListenerIntarfaces;

import com.gartario.musicplayer.Rest.UserData;

public interface OnFriendSelectListener {
    void onFriendSelect(UserData data);
}
