package com.kk.kkads.ads;

/**
 * One ad of the ad server's answer: its image and what a click on it does.
 */
public class AdItem {
    /**
     * The ad's id as the ad server gave it.
     */
    public int adsId;
    public String imageUrl;
    /**
     * By actionType: 1 a page opened in ResultActivity, 2 a url handed to the host, 3 a JSON intent
     * ({"Activity":"class", extras...}), 4 nothing.
     */
    public String targetUrl;
    /**
     * Values 1 to 4 as listed on targetUrl. This value decides how targetUrl is read when the ad
     * is clicked.
     */
    public int actionType;
}
