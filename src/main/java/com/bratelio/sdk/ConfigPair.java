/*
 * One remote configuration key/value pair, read from JSON fields "k" and "v".
 */
package com.bratelio.sdk;

import com.google.gson.annotations.SerializedName;

final class ConfigPair {

    @SerializedName("k")
    String key;

    @SerializedName("v")
    String value;

}
