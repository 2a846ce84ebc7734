package com.ixvitra.vodlib;

/**
 * One entry of the player's lesson list.
 */
public class SuperPlayerModel {
    public String url;
    public String title;

    public SuperPlayerModel(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
