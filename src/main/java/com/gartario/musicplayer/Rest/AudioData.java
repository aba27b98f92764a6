/*
 * VK track mapped by Gson, also built by hand from database rows. SerializedName maps the JSON id,
 * owner_id, artist and title; duration and url map by field name; path and downloaded are set by
 * the app. After a download a caller replaces url and can set path, and MediaPlayerService prefers
 * path for a downloaded track.
 */
package com.gartario.musicplayer.Rest;

import com.google.gson.annotations.SerializedName;

/**
 * A track as the VK API returns it. Once downloaded, url holds the local file and path the file
 * to play.
 */
public class AudioData {
    @SerializedName("id")
    private Integer aid;
    @SerializedName("owner_id")
    private Integer ownerId;
    @SerializedName("artist")
    private String artistName;
    @SerializedName("title")
    private String name;
    private Integer duration;
    private String url;
    private String path;
    /**
     * False unless set; MediaDBHelper sets it on every row it reads back.
     */
    private boolean downloaded;

    /**
     * Used for database rows; ownerId and path stay null there.
     */
    public AudioData(Integer aid, String artistName, String name, Integer duration, String url) {
        this.aid = aid;
        this.artistName = artistName;
        this.name = name;
        this.duration = duration;
        this.url = url;
    }

    public Integer getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getArtistName() {
        return artistName;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    // The name a downloaded file is saved under, without ".mp3"
    @Override
    public String toString() {
        // For artist A and title B this gives "A - B"; a missing field appears as the text null.
        return artistName + " - " + name;
    }
}
