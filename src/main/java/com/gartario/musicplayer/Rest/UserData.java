/*
 * Gson-mapped VK user: id, names, a 50px photo url and counters; toString joins first and last
 * name for display.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

public class UserData {
    @SerializedName("id")
    private Integer userId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("photo_50")
    private String photoSmallUrl;
    @SerializedName("counters")
    private CounterData counterData;

    public Integer getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoSmallUrl() {
        return photoSmallUrl;
    }

    public CounterData getCounterData() {
        return counterData;
    }

    @Override
    public String toString() {
        // For first name A and last name B this gives "A B"; a missing name appears as the text
        // null.
        return firstName + " " + lastName;
    }
}
