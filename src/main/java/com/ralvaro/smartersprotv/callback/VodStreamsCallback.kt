package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * A movie of get_vod_streams.
 */
class VodStreamsCallback(
    @SerializedName("num") var num: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("stream_type") var streamType: String? = null,
    @SerializedName("stream_id") var streamId: String? = null,
    @SerializedName("stream_icon") var streamIcon: String? = null,
    @SerializedName("rating") var rating: String? = null,
    @SerializedName("category_id") var categoryId: String? = null,
    @SerializedName("container_extension") var containerExtension: String? = null,
    @SerializedName("added") var added: String? = null,
    @SerializedName("is_adult") var isAdult: String? = null
)
