/*
 * One ICE server entry that Gson fills from the API's JSON by matching field names; an absent key
 * leaves its field null.
 */
package com.norvano.videoroom.livegirls.core.model;

/**
 * One ICE server of a room, as the API sends it.
 */
public class RoomUser {
    private String url;
    private String username;
    private String password;

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
