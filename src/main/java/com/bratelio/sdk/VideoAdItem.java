/*
 * Gson model of one video ad from the promote reply: display name, store and file URLs, bundle id,
 * tracking links and a UUID flag.
 */
package com.bratelio.sdk;

import com.google.gson.annotations.SerializedName;

final class VideoAdItem {

    @SerializedName("name")
    public String name;

    @SerializedName("store_url")
    public String storeUrl;

    @SerializedName("bundle_id")
    public String bundleId;

    @SerializedName("file_url")
    public String fileUrl;

    @SerializedName("tracking_link")
    public String trackingLink;

    @SerializedName("tracking_impression")
    public String trackingImpression;

    @SerializedName("need_uuid")
    public boolean needUuid;
}
