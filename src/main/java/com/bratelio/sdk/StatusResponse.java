/*
 * Gson model of a server reply whose "code" field equals 200 on success.
 */
package com.bratelio.sdk;

import com.google.gson.annotations.SerializedName;

class StatusResponse {

    @SerializedName("code")
    public int statusCode;

}
