package com.ralvaro.smartersprotv.model

/**
 * A continue-watching entry, as stored under the user's "recent" Firebase nodes.
 */
class ContinueWatchingMoviesSeriesClass(
    var id: String? = null,
    var name: String? = null,
    var seriesName: String? = null,
    var streamID: String? = null,
    var seriesID: String? = null,
    var streamType: String? = null,
    var streamIcon: String? = null,
    var mainSeriesImage: String? = null,
    var containerExtension: String? = null,
    var categoryID: String? = null,
    var num: String? = null,
    var url: String? = null,
    var rating: String? = null,
    var movieDuration: Long? = null,
    var movieElapsedTime: Long? = null,
    var seasonNumber: Int? = null,
    var episodeNumber: Int? = null,
    var showInContinueWatchingList: String? = null,
    var recentlyWatchedStatus: String? = null,
    var lastWatched: Long? = null
)
