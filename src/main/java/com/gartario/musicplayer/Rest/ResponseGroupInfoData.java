/*
 * Gson shape of an answer whose response is a plain array of groups rather than a count/items
 * object.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGroupInfoData {
    @SerializedName("response")
    private List<GroupData> groupDatas;

    public List<GroupData> getGroupDatas() {
        return groupDatas;
    }
}
