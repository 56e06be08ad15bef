/*
 * Holds one video's URL; Next builds it from the server list and its pager adapter reads it back.
 */
package com.norvano.videoroom.livegirls.feellive;

/**
 * Object for video items.
 */
public class VideoItem {
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
