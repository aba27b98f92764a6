/*
 * Callback the host activity of GroupsListFragment must implement to receive a chosen community.
 */
package com.gartario.musicplayer.ListenerIntarfaces;

import com.gartario.musicplayer.Rest.GroupData;

public interface OnGroupSelectListener {
    void onGroupSelect(GroupData data);
}
