/*
 * Builds a recent-item record of type "series" from the activity's current series fields and
 * stores it in the recent movies and series table, which clearUserData also empties.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

fun ImportDataActivity.saveSeriesEpisodeInfo() {
    val recentMoviesModel =
        RecentMoviesInfoModel().apply {
            this@apply.name = currentSeriesInfoName
            this@apply.director = currentSeriesInfoDirector
            this@apply.backdropPath = currentSeriesInfoBackdrop
            this@apply.cast = currentSeriesInfoCast
            this@apply.streamID = currentSeriesInfoSeriesID.toString()
            this@apply.description = currentSeriesInfoPlot
            this@apply.genre = currentSeriesInfoGenre
            this@apply.categoryID = currentSeriesInfoCategoryID
            this@apply.releaseDate = currentSeriesReleaseDate
            this@apply.rating = currentSeriesInfoRating
            this@apply.type = "series"
            this@apply.url = currentMovieURL
            // Only the number of seasons is kept; for example, three entries in seasonsArray store
            // 3.
            this@apply.seasons = seasonsArray.size
            this@apply.cover = currentSeriesInfoCover
            this@apply.youtubeTrailer = currentSeriesInfoTrailer
            this@apply.lastModified = currentSeriesInfoLastModified
            this@apply.num = currentSeriesNum
        }
    // Nothing is written when the handler is null.
    liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(recentMoviesModel)
}
