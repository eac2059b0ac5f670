package com.ralvaro.smartersprotv.model

/**
 * A live category with the number of its channels.
 */
class LiveStreamCategoryIdDBModel(
    var liveStreamCategoryID: String? = null,
    var liveStreamCategoryName: String? = null,
    var liveStreamCounter: Int = 0
)
