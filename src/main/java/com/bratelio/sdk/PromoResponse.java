/*
 * Gson model of the promote reply: video ad entries plus remote configuration pairs.
 */
package com.bratelio.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

class PromoResponse {

    @SerializedName("video_ad_list")
    public List<VideoAdItem> videoAds;

    @SerializedName("cnf")
    public List<ConfigPair> config;
}
