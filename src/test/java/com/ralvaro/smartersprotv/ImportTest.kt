/*
 * Tests the import screen: it stores the served catalogue in the local database, then prunes
 * favourites and continue-watching rows whose streams are no longer listed. It records per-type
 * import status, and for a user with no content it shows a dialog that clears that user's data.
 * The helpers insert and query table rows with raw SQL for the current user, so the tests can seed
 * rows before an import and inspect them afterwards.
 */
package com.ralvaro.smartersprotv

import android.content.ContentValues
import android.view.View
import android.widget.TextView
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.ImportVodStreamsTask
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class ImportTest : AppTest() {

    /**
     * stream_id is stored as text, whatever type is passed.
     */
    private fun insert(table: String, type: String, streamId: Any) {
        db.writableDatabase.insert(table, null, ContentValues().apply {
            put("user_id", Common.getUserID(app)); put("type", type); put("stream_id", streamId.toString())
        })
    }

    /**
     * Ordered by stream_id as text; the sequence ends when the cursor has no more rows.
     */
    private fun ids(table: String, type: String) = db.readableDatabase.rawQuery(
        "SELECT stream_id FROM $table WHERE type = ? ORDER BY stream_id", arrayOf(type)
    ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun importStoresTheCatalogueAndOpensTheDashboard() {
        logInAndImport()
        assertEquals(4, db.getAllLiveMoviesStreamIDs("live").size)
        assertEquals(listOf("Quiet Harbour", "The Long Road"), db.getLastAddedMovies("movie").map { it.name })
        assertEquals(listOf("Family Matters", "Night Shift"), db.lastAddedSeries.map { it.name })
        // Live categories with their channel counts, in the order the database returns them.
        assertEquals(listOf("News" to 2, "Sports" to 1, "Late Night" to 1),
            db.getLiveCategoriesWithCount().map { it.liveStreamCategoryName to it.liveStreamCounter })
        // The size is checked before destructuring, which reads only the first two items.
        val (movie, series) = db.getRecentMoviesSeriesInfo().also { assertEquals(2, it.size) }
        assertEquals(listOf("Quiet Harbour", "202", "movie", "mp4", "11"), listOf(movie.name, movie.streamID, movie.type, movie.containerExtension, movie.categoryID))
        assertEquals("A fishing town waits for a storm.", movie.description)
        assertEquals(listOf("Family Matters", "302", "series"), listOf(series.name, series.streamID, series.type))
        assertEquals(2, series.seasons)
        assertEquals(listOf("9"), db.getAdultCategoryIDs().map { it?.categoryID })
    }

    private fun status(type: String) = db.readableDatabase.rawQuery(
        "SELECT status FROM import_status WHERE type = ?", arrayOf(type)
    ).use { c -> if (c.moveToNext()) c.getString(0) else null }

    @Test
    fun importPrunesFavouritesAndContinueWatchingWhoseStreamLeft() {
        // Stops before the import runs, so rows can be seeded first.
        val importIntent = logIn()
        // With no favourites of their kind, continue-watching entries are still pruned
        for ((type, id) in listOf("movie" to 201, "movie" to 998, "series" to 302, "series" to 776)) insert("continue_watching", type, id)
        startedFrom(launch(importIntent, ImportDataActivity::class.java), DashboardTVActivity::class.java)
        // 998 and 776 are not in the catalogue and are dropped; 201 and 302 remain.
        assertEquals(listOf("201"), ids("continue_watching", "movie"))
        assertEquals(listOf("302"), ids("continue_watching", "series"))
        // 10 is only a prefix of channel 101, so it is pruned
        for ((type, id) in listOf("live" to 10, "live" to 101, "live" to 55, "vod" to 201, "vod" to 999, "series" to 302, "series" to 777)) {
            insert("favourites", type, id)
        }
        // A second import from the same intent, now with the favourites in place.
        val import = launch(importIntent, ImportDataActivity::class.java)
        startedFrom(import, DashboardTVActivity::class.java)
        assertEquals(listOf("101"), ids("favourites", "live"))
        assertEquals(listOf("201"), ids("favourites", "vod"))
        assertEquals(listOf("302"), ids("favourites", "series"))
        // Both successful imports mark movies and series as downloaded.
        assertEquals(listOf("downloaded", "downloaded"), listOf(status("movies"), status("series")))
        // A movie listed without an id breaks the cleanup, and the import is then not marked downloaded
        ImportVodStreamsTask(import, listOf(VodStreamsCallback(name = "No id"))).run()
        assertEquals("failed", status("movies"))
    }

    @Test
    fun noContentDialogClearsTheUserAndRoutesOn() {
        // This account's catalogue is empty, which brings up the no-content dialog.
        val importIntent = logIn("nothing", "nothing123")
        // A favourite and a PIN are seeded so the test can see that dismissing the dialog clears
        // them.
        insert("favourites", "vod", 201)
        db.addPassword("nothing", "1234")
        val import = launch(importIntent, ImportDataActivity::class.java)
        waitFor { ShadowDialog.getLatestDialog() is ImportDataActivity.CustomDialogNoContentAvailable }
        // The dimming view shows while the dialog is up and is hidden again once it is dismissed.
        assertEquals(View.VISIBLE, import.binding!!.viewDialogShadow.visibility)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_no_content_ok).performClick()
        startedFrom(import, DashboardTVActivity::class.java)
        assertTrue(ids("favourites", "vod").isEmpty())
        assertTrue(db.getAllPassword(Common.getUserID(app)).isEmpty())
        // The saved multi-user entries are cleared as well.
        assertTrue(Common.multiUserDBHandler.getAllUsersAPI().isEmpty())
        assertEquals(View.GONE, import.binding!!.viewDialogShadow.visibility)
    }
}
