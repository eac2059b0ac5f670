package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * A category of the server (live, movie or series: all three have this shape).
 */
class LiveStreamCategoriesCallback(
    @SerializedName("category_id") var categoryId: String? = null,
    @SerializedName("category_name") var categoryName: String? = null
)
