package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson shape of an answer whose response is a plain array of users.
 */
public class ResponseUserData {
    @SerializedName("response")
    private List<UserData> userDataList;

    public List<UserData> getUserDataList() {
        return userDataList;
    }
}
