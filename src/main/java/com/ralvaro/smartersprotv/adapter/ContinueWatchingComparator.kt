/*
 * Provides two orderings for continue-watching entries.
 */
package com.ralvaro.smartersprotv.adapter

import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriesClass

/** By season, then by episode. */
class ContinueWatchingComparator : Comparator<ContinueWatchingMoviesSeriesClass?> {
    /**
     * Null entries and null numbers count as 0; e.g. a null season sorts with season 0, ahead of
     * season 1.
     */
    override fun compare(a: ContinueWatchingMoviesSeriesClass?, b: ContinueWatchingMoviesSeriesClass?) =
        compareValuesBy(a, b, { it?.seasonNumber ?: 0 }, { it?.episodeNumber ?: 0 })
}

/** By the time last watched. */
class LastWatchedComparator : Comparator<ContinueWatchingMoviesSeriesClass?> {
    /**
     * Ascending, so the oldest comes first and a missing time counts as 0.
     */
    override fun compare(a: ContinueWatchingMoviesSeriesClass?, b: ContinueWatchingMoviesSeriesClass?) =
        compareValues(a?.lastWatched ?: 0L, b?.lastWatched ?: 0L)
}
