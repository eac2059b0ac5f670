/*
 * Stores the downloaded catalogue and each user's own data in one SQLite file. The catalogue is
 * categories and streams of the live, movie and series kinds; the user data is favourites,
 * continue watching, history, parental PIN, skip flag, import status and recent info. Every row is
 * tagged with a user id. Writes of lists go through insertAll, which wraps a batch in one
 * transaction, and reads go through query, which turns each cursor row into a model. The current
 * user and app type are read from Common on every access, so calls made after switching user act
 * on the new user. Add methods never remove old rows, and no table has a unique constraint, so a
 * catalogue is replaced by calling the matching makeEmpty method before adding the fresh list.
 */
package com.ralvaro.smartersprotv.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.GetSeriesStreamCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.model.FavouriteDBModel
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.PasswordDBModel
import com.ralvaro.smartersprotv.model.PasswordStatusDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriesDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * The catalogue and the user's own data, every row keyed by user id. Methods without a user id
 * work on the logged-in user (Common.getUserID).
 */
class LiveStreamDBHandler(private val context: Context) :
    SQLiteOpenHelper(context, "iptv_smarters.db", null, 1) {

    /**
     * Runs only when the database file is first created. Stream ids are TEXT in every table except
     * favourites, where they are INTEGER.
     */
    override fun onCreate(db: SQLiteDatabase) {
        listOf(
            "CREATE TABLE categories (user_id INTEGER, type TEXT, category_id TEXT, category_name TEXT)",
            "CREATE TABLE streams (user_id INTEGER, type TEXT, stream_id TEXT, num TEXT, name TEXT, " +
                "stream_type TEXT, icon TEXT, category_id TEXT, added TEXT, rating TEXT, " +
                "container_extension TEXT, is_adult TEXT, plot TEXT, cast_names TEXT, director TEXT, " +
                "genre TEXT, release_date TEXT, youtube_trailer TEXT, backdrop TEXT)",
            "CREATE TABLE epg (user_id INTEGER, app_type TEXT, channel_id TEXT, title TEXT, start TEXT, stop TEXT)",
            "CREATE TABLE epg_sources (user_id INTEGER, app_type TEXT, name TEXT, url TEXT)",
            "CREATE TABLE favourites (user_id INTEGER, type TEXT, stream_id INTEGER, category_id TEXT)",
            "CREATE TABLE continue_watching (user_id INTEGER, type TEXT, stream_id TEXT)",
            "CREATE TABLE channel_history (user_id INTEGER, stream_id TEXT)",
            "CREATE TABLE parental_password (user_id INTEGER, app_type TEXT, user_detail TEXT, password TEXT, status TEXT)",
            "CREATE TABLE parental_skip (user_id INTEGER, skip INTEGER)",
            "CREATE TABLE import_status (user_id INTEGER, app_type TEXT, type TEXT, status TEXT)",
            "CREATE TABLE recent_info (user_id INTEGER, name TEXT, director TEXT, backdrop TEXT, cast_names TEXT, " +
                "stream_id TEXT, description TEXT, genre TEXT, category_id TEXT, release_date TEXT, rating TEXT, " +
                "type TEXT, url TEXT, seasons INTEGER, cover TEXT, youtube_trailer TEXT, last_modified TEXT, " +
                "num TEXT, container_extension TEXT)"
        ).forEach { db.execSQL(it) }
    }

    /**
     * The version is fixed at 1 and onUpgrade is empty, so an existing file keeps the tables it
     * was created with; changes to onCreate reach only a new file.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * These are getters, not stored values: each use calls Common again.
     */
    private val userID get() = Common.getUserID(context)
    private val appType get() = Common.getCurrentAPPType(context)

    /**
     * Throws IllegalArgumentException when the column is not in the result, for example when a
     * query selects only some columns.
     */
    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

    /**
     * Every argument is turned into text with toString, so a null becomes the string "null" and
     * never matches a NULL column. The cursor is closed by use even if the row mapper throws.
     */
    private fun <T> query(sql: String, vararg args: Any?, row: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        readableDatabase.rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { while (it.moveToNext()) list.add(row(it)) }
        return list
    }

    /**
     * Uses the same toString conversion. The count of removed rows is discarded.
     */
    private fun delete(table: String, where: String, vararg args: Any?) {
        writableDatabase.delete(table, where, args.map { it.toString() }.toTypedArray())
    }

    /** Inserts all rows in one transaction; true when every row went in. */
    private fun insertAll(table: String, rows: List<ContentValues>): Boolean {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Returning false inside the try skips setTransactionSuccessful, so endTransaction in
            // finally rolls back every row inserted earlier in the batch. An empty list commits
            // nothing and returns true.
            for (row in rows) if (db.insert(table, null, row) == -1L) return false
            db.setTransactionSuccessful()
            return true
        } finally {
            db.endTransaction()
        }
    }

    /** Deletes the current user's rows of [table] whose stream id is one of the comma-joined [ids]. */
    private fun deleteIds(table: String, extraWhere: String, ids: String) {
        // For example, "12,,15," gives ["12","15"]. An empty or all-comma string returns before
        // deleting anything, since it would otherwise produce "IN ()".
        val list = ids.split(",").filter { it.isNotEmpty() }
        if (list.isEmpty()) return
        // Builds one placeholder per id, so two ids give "stream_id IN (?,?)". The user id is
        // bound first, then the ids in order. extraWhere must be empty or begin with AND.
        delete(table, "user_id = ? $extraWhere AND stream_id IN (${list.joinToString(",") { "?" }})", userID, *list.toTypedArray())
    }

    /**
     * Each row gets the current user id and the given kind tag.
     */
    private fun categoryRows(type: String, list: List<LiveStreamCategoriesCallback>) = list.map {
        ContentValues().apply {
            put("user_id", userID); put("type", type)
            put("category_id", it.categoryId); put("category_name", it.categoryName)
        }
    }

    /**
     * Fills the columns shared by all three stream kinds; each caller adds its kind-specific
     * columns through apply.
     */
    private fun streamRow(type: String, id: String?, num: String?, name: String?, categoryId: String?, isAdult: String?) =
        ContentValues().apply {
            put("user_id", userID); put("type", type); put("stream_id", id); put("num", num)
            put("name", name); put("category_id", categoryId); put("is_adult", isAdult)
        }

    /**
     * Each of these deletes one kind of category or stream for the user id passed in, not
     * necessarily the logged-in user.
     */
    fun makeEmptyLiveCategory(userID: Int) = delete("categories", "user_id = ? AND type = 'live'", userID)
    fun makeEmptyMovieCategory(userID: Int) = delete("categories", "user_id = ? AND type = 'movie'", userID)
    fun makeEmptySeriesCategories(userID: Int) = delete("categories", "user_id = ? AND type = 'series'", userID)
    fun makeEmptyLiveStreams(userID: Int) = delete("streams", "user_id = ? AND type = 'live'", userID)
    fun makeEmptyVODStreams(userID: Int) = delete("streams", "user_id = ? AND type = 'movie'", userID)
    fun makeEmptySeriesStreams(userID: Int) = delete("streams", "user_id = ? AND type = 'series'", userID)

    /**
     * Returns false and keeps none of the batch if any insert fails.
     */
    fun addLiveCategories(list: List<LiveStreamCategoriesCallback>) = insertAll("categories", categoryRows("live", list))
    fun addMovieCategories(list: List<LiveStreamCategoriesCallback>) = insertAll("categories", categoryRows("movie", list))
    fun addSeriesCategories(list: ArrayList<LiveStreamCategoriesCallback>) = insertAll("categories", categoryRows("series", list))

    /**
     * Live rows leave rating, container_extension and the series columns NULL.
     */
    fun addAllAvailableChannel(list: List<LiveStreamsCallback>) = insertAll("streams", list.map {
        streamRow("live", it.streamId, it.num, it.name, it.categoryId, it.isAdult).apply {
            put("stream_type", it.streamType); put("icon", it.streamIcon); put("added", it.added)
        }
    })

    fun addAllAvailableMovies(list: List<VodStreamsCallback>) = insertAll("streams", list.map {
        streamRow("movie", it.streamId, it.num, it.name, it.categoryId, it.isAdult).apply {
            put("stream_type", it.streamType); put("icon", it.streamIcon); put("added", it.added)
            put("rating", it.rating); put("container_extension", it.containerExtension)
        }
    })

    /**
     * Series share the streams table: seriesId becomes the stream_id text, cover goes into icon
     * and last_modified into added. Because of this, sorting by added orders series by
     * last-modified time. Only the first backdrop URL is kept, and the column is NULL when the
     * list is null or empty.
     */
    fun addAllSeriesStreams(list: ArrayList<GetSeriesStreamCallback>) = insertAll("streams", list.map {
        streamRow("series", it.seriesId?.toString(), it.num, it.name, it.categoryId, it.isAdult).apply {
            put("stream_type", "series"); put("icon", it.cover); put("added", it.lastModified)
            put("rating", it.rating); put("plot", it.plot); put("cast_names", it.cast)
            put("director", it.director); put("genre", it.genre); put("release_date", it.releaseDate)
            put("youtube_trailer", it.youtubeTrailer); put("backdrop", it.backdropPath?.firstOrNull())
        }
    })

    /**
     * Live and movie rows are read with the same mapper; columns a live row never wrote, such as
     * rating, come back null.
     */
    private fun liveOrMovie(c: Cursor) = LiveStreamsDBModel().apply {
        streamId = c.str("stream_id"); num = c.str("num"); name = c.str("name")
        streamType = c.str("stream_type"); streamIcon = c.str("icon"); categoryId = c.str("category_id")
        added = c.str("added"); ratingFromTen = c.str("rating"); contaiinerExtension = c.str("container_extension")
    }

    /**
     * stream_id is turned back into an int through Common.parseIntZero.
     */
    private fun series(c: Cursor) = SeriesDBModel(
        seriesID = Common.parseIntZero(c.str("stream_id")), num = c.str("num"), name = c.str("name"),
        cover = c.str("icon"), plot = c.str("plot"), cast = c.str("cast_names"), director = c.str("director"),
        genre = c.str("genre"), releaseDate = c.str("release_date"), lastModified = c.str("added"),
        rating = c.str("rating"), categoryId = c.str("category_id"), youtubeTrailer = c.str("youtube_trailer"),
        backdrop = c.str("backdrop")
    )

    /** Live channels ("live") or movies ("movie") of the current user. */
    fun getAllLiveMoviesStreamIDs(type: String) =
        query("SELECT * FROM streams WHERE user_id = ? AND type = ?", userID, type) { liveOrMovie(it) }

    /** Newest first, by the server's "added" time. */
    fun getLastAddedMovies(type: String) =
        query("SELECT * FROM streams WHERE user_id = ? AND type = ? ORDER BY CAST(added AS INTEGER) DESC", userID, type) { liveOrMovie(it) }

    /**
     * Runs a fresh query on every read of the property.
     */
    val allSeriesIDs: ArrayList<SeriesDBModel>
        get() = query("SELECT * FROM streams WHERE user_id = ? AND type = 'series'", userID) { series(it) }

    /** Newest first, by last_modified. */
    val lastAddedSeries: ArrayList<SeriesDBModel>
        get() = query("SELECT * FROM streams WHERE user_id = ? AND type = 'series' ORDER BY CAST(added AS INTEGER) DESC", userID) { series(it) }

    /**
     * Passing a null categoryId matches only rows whose category_id is the text "null", not rows
     * with NULL.
     */
    fun getLiveStreamsOfCategory(categoryId: String?) =
        query("SELECT * FROM streams WHERE user_id = ? AND type = 'live' AND category_id = ?", userID, categoryId) { liveOrMovie(it) }

    /** The live channels the current user marked as favourite. */
    fun getFavouriteLiveStreams() = query(
        "SELECT * FROM streams WHERE user_id = ? AND type = 'live' AND stream_id IN " +
            "(SELECT stream_id FROM favourites WHERE user_id = ? AND type = 'live')", userID, userID
    ) { liveOrMovie(it) }

    /**
     * A correlated subquery counts the current user's live streams in each category, so an empty
     * category gets 0. getInt(2) depends on counter being the third selected column.
     */
    fun getLiveCategoriesWithCount() = query(
        "SELECT c.category_id, c.category_name, (SELECT COUNT(*) FROM streams s WHERE s.user_id = c.user_id " +
            "AND s.type = 'live' AND s.category_id = c.category_id) AS counter FROM categories c " +
            "WHERE c.user_id = ? AND c.type = 'live'", userID
    ) { LiveStreamCategoryIdDBModel(it.str("category_id"), it.str("category_name"), it.getInt(2)) }

    /** Categories holding adult streams: these are locked behind the parental PIN. */
    fun getAdultCategoryIDs() = query<PasswordStatusDBModel?>(
        "SELECT DISTINCT category_id FROM streams WHERE user_id = ? AND is_adult = '1'", userID
    ) { PasswordStatusDBModel(it.getString(0)) }

    /**
     * stream_id is read as an int because this table stores it as INTEGER.
     */
    fun getAllFavouritesStreamIDs(type: String) =
        query("SELECT * FROM favourites WHERE user_id = ? AND type = ?", userID, type) {
            FavouriteDBModel(it.getInt(it.getColumnIndexOrThrow("stream_id")), it.str("category_id"), it.str("type"))
        }

    /**
     * There is no type filter, so matching favourites of every kind are removed.
     */
    fun deleteFavAfterUpdate(ids: String) = deleteIds("favourites", "", ids)

    /**
     * Each model gets only streamId; every other field keeps its default.
     */
    val allMoviesContinueWatchingStreamIDs: ArrayList<LiveStreamsDBModel>
        get() = query("SELECT stream_id FROM continue_watching WHERE user_id = ? AND type = 'movie'", userID) {
            LiveStreamsDBModel().apply { streamId = it.getString(0) }
        }

    /**
     * Each model gets only seriesId.
     */
    val allSeriesContinueWatchingSeriesIDs: ArrayList<GetEpisdoeDetailsCallback>
        get() = query("SELECT stream_id FROM continue_watching WHERE user_id = ? AND type = 'series'", userID) {
            GetEpisdoeDetailsCallback().apply { seriesId = it.getString(0) }
        }

    /**
     * Limited to movie rows; the series variant below is limited to series rows.
     */
    fun deleteContinueWatchingAfterUpdate(ids: String) = deleteIds("continue_watching", "AND type = 'movie'", ids)
    fun deleteContinueWatchingSeriesAfterUpdate(ids: String) = deleteIds("continue_watching", "AND type = 'series'", ids)

    /** Keeps the first history row of each channel. */
    fun deleteChannelsHistoryDuplicate() = writableDatabase.execSQL(
        "DELETE FROM channel_history WHERE rowid NOT IN (SELECT MIN(rowid) FROM channel_history GROUP BY user_id, stream_id)"
    )

    /**
     * Deleting before inserting keeps at most one status per user, app type and type. The two
     * steps run outside a transaction.
     */
    fun updateImportStatus(type: String, status: String) {
        delete("import_status", "user_id = ? AND app_type = ? AND type = ?", userID, appType, type)
        writableDatabase.insert("import_status", null, ContentValues().apply {
            put("user_id", userID); put("app_type", appType); put("type", type); put("status", status)
        })
    }

    /**
     * Every call adds a new row and never replaces an old one, so saving the same stream twice
     * leaves two rows.
     */
    fun addToRecentMoviesSeriesInfoTable(m: RecentMoviesInfoModel) {
        writableDatabase.insert("recent_info", null, ContentValues().apply {
            put("user_id", userID); put("name", m.name); put("director", m.director); put("backdrop", m.backdropPath)
            put("cast_names", m.cast); put("stream_id", m.streamID); put("description", m.description)
            put("genre", m.genre); put("category_id", m.categoryID); put("release_date", m.releaseDate)
            put("rating", m.rating); put("type", m.type); put("url", m.url); put("seasons", m.seasons)
            put("cover", m.cover); put("youtube_trailer", m.youtubeTrailer); put("last_modified", m.lastModified)
            put("num", m.num); put("container_extension", m.containerExtension)
        })
    }

    /**
     * Returns rows in no set order, since the query has no ORDER BY.
     */
    fun getRecentMoviesSeriesInfo() = query("SELECT * FROM recent_info WHERE user_id = ?", userID) {
        RecentMoviesInfoModel(
            name = it.str("name"), director = it.str("director"), backdropPath = it.str("backdrop"),
            cast = it.str("cast_names"), streamID = it.str("stream_id"), description = it.str("description"),
            genre = it.str("genre"), categoryID = it.str("category_id"), releaseDate = it.str("release_date"),
            rating = it.str("rating"), type = it.str("type"), url = it.str("url"),
            seasons = it.getInt(it.getColumnIndexOrThrow("seasons")), cover = it.str("cover"),
            youtubeTrailer = it.str("youtube_trailer"), lastModified = it.str("last_modified"),
            num = it.str("num"), containerExtension = it.str("container_extension")
        )
    }

    fun deleteFromRecentMoviesSeriesInfoTable(userID: Int) = delete("recent_info", "user_id = ?", userID)

    /**
     * These three take the user id and app type as arguments instead of reading the current ones.
     */
    fun makeEmptyEPGWithUserID(userID: Int, appType: String) = delete("epg", "user_id = ? AND app_type = ?", userID, appType)
    fun deleteAllEPGSources(userID: Int, appType: String) = delete("epg_sources", "user_id = ? AND app_type = ?", userID, appType)
    fun deleteImportStatusForUser(userID: Int, appType: String) = delete("import_status", "user_id = ? AND app_type = ?", userID, appType)

    /** The user's own data: favourites, continue watching and channel history. */
    fun deleteDataForUser(userID: Int) {
        // Clears only these three tables. The catalogue, passwords, recent info and import status
        // each need their own delete call.
        for (table in listOf("favourites", "continue_watching", "channel_history")) delete(table, "user_id = ?", userID)
    }

    /**
     * The user id comes from the argument, but the app type is the current one. NULL columns come
     * back as empty strings.
     */
    fun getAllPassword(userID: Int) =
        query("SELECT * FROM parental_password WHERE user_id = ? AND app_type = ?", userID, appType) {
            PasswordDBModel(it.str("user_detail") ?: "", it.str("password") ?: "", it.str("status") ?: "")
        }

    /**
     * The status is always "1". Nothing is removed first, so a second call leaves two password
     * rows.
     */
    fun addPassword(userDetail: String, password: String) {
        writableDatabase.insert("parental_password", null, ContentValues().apply {
            put("user_id", userID); put("app_type", appType); put("user_detail", userDetail)
            put("password", password); put("status", "1")
        })
    }

    fun deletePasswordDataForUser(userID: Int, appType: String) =
        delete("parental_password", "user_id = ? AND app_type = ?", userID, appType)

    /**
     * Returns false when the user has no row, and true only when the stored skip value is 1.
     */
    fun getParentalPasswordSkipStatus(userID: Int) =
        query("SELECT skip FROM parental_skip WHERE user_id = ?", userID) { it.getInt(0) == 1 }.firstOrNull() ?: false

    /**
     * Deleting first keeps one skip row per user.
     */
    fun setParentalPasswordSkipStatus(userID: Int, skip: Boolean) {
        deleteFromParentalPasswordSkipStatus(userID)
        writableDatabase.insert("parental_skip", null, ContentValues().apply {
            put("user_id", userID); put("skip", if (skip) 1 else 0)
        })
    }

    fun deleteFromParentalPasswordSkipStatus(userID: Int) = delete("parental_skip", "user_id = ?", userID)
}
