/*
 * Gson-mapped VK community: id, name, a 100px photo url and counters, with toString giving the
 * name for display.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

public class GroupData {
    @SerializedName("id")
    private Integer id;
    private String name;
    @SerializedName("photo_100")
    private String photoUrl;
    @SerializedName("counters")
    private CounterData counterData;

    /**
     * A community's tracks belong to the negative of its id, so this is the owner id of its audio.
     */
    public Integer getGroupId() {
        // Unboxes id, so a group parsed without an id throws NullPointerException; for id 123 this
        // returns -123.
        return -id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public CounterData getCounterData() {
        return counterData;
    }

    @Override
    public String toString() {
        return name;
    }
}
