/*
 * Carries the room answer that Gson builds from the API's JSON. With no @SerializedName, each JSON
 * key must match a field name exactly. A missing key leaves its field null, 0 or false, so
 * getRoomUsers may return null.
 */
package com.norvano.videoroom.livegirls.core.model;

import java.util.ArrayList;

/**
 * The API's answer about a call's room.
 */
public class RoomResponse {
    private String callId;
    private String userName;
    private String contactName;
    private String avatarUrl;
    private String videoUrl;
    private int videoFileCount;
    private boolean blockEnabled;
    private ArrayList<RoomUser> roomUsers;

    public String getCallId() {
        return callId;
    }

    public String getUserName() {
        return userName;
    }

    public String getContactName() {
        return contactName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoFileCount() {
        return videoFileCount;
    }

    public boolean isBlockEnabled() {
        return blockEnabled;
    }

    public ArrayList<RoomUser> getRoomUsers() {
        return roomUsers;
    }
}
