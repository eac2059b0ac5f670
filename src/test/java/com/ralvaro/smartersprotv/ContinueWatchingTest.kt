/*
 * Tests the home screen's continue-watching row, which is fed from the user's "recent" node in
 * Firebase. showRecent logs in and imports, writes one movie and two series entries, and waits
 * until the row shows two items. The tests then check ordering, rating and progress, click routing
 * through the purchase screen, popup actions that write back to Firebase, and the PIN lock. The
 * adapter's filtering and sorting and its episode parsing are called directly. The read helper
 * subscribes to a node and pumps the looper until its first value arrives.
 */
package com.ralvaro.smartersprotv

import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonParser
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.fragment.HomeFragment
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriesClass
import com.ralvaro.smartersprotv.model.PasswordStatusDBModel
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ContinueWatchingTest : AppTest() {
    private lateinit var dashboard: DashboardTVActivity
    /**
     * Built with the same helper the app uses, so the test writes and reads the node the app
     * listens to.
     */
    private val userNode get() = FirebaseDatabase.getInstance().reference.child(Common.getFirebaseRootNodeAddress(app, true))
    private val row get() = dashboard.findViewById<RecyclerView>(R.id.rv_continue_watching)
    /**
     * The dashboard's first pager page is taken to be the HomeFragment; the test calls its adapter
     * directly, and the cast or !! fails if the page or adapter is missing.
     */
    private val adapter get() = (dashboard.myAdapter!!.getItem(0) as HomeFragment).continueWatchingAdapter!!

    private fun entry(vararg fields: Pair<String, Any>) = mapOf(*fields)

    private fun showRecent() {
        dashboard = logInAndImport()
        // Expected outcome: series 301 has showInContinueWatchingList "false" and stays hidden,
        // leaving two rows. Series 302 (lastWatched 200) comes before the movie (100). The movie
        // has 3150 of 6300 seconds elapsed, so its progress is 50.
        userNode.child("recent").updateChildren(mapOf(
            "movies/201" to entry("name" to "The Long Road", "streamType" to "movie", "containerExtension" to "mkv",
                "categoryID" to "10", "rating" to "6", "movieDuration" to 6300, "movieElapsedTime" to 3150, "lastWatched" to 100),
            "series/302" to entry("seriesID" to "302", "name" to "Family Matters", "streamType" to "series", "id" to "4002",
                "seasonNumber" to 1, "episodeNumber" to 2, "containerExtension" to "mkv", "categoryID" to "21", "rating" to "7.5",
                "mainSeriesImage" to "", "num" to "2",
                "showInContinueWatchingList" to "true", "recentlyWatchedStatus" to "true", "lastWatched" to 200),
            "series/301" to entry("seriesID" to "301", "name" to "Night Shift", "streamType" to "series", "episodeNumber" to 1,
                "showInContinueWatchingList" to "false", "recentlyWatchedStatus" to "true", "lastWatched" to 300)
        ))
        // Waits for the view holder at position 1 as well, so rowView can use both rows without a
        // null.
        waitFor { row.adapter?.itemCount == 2 && row.findViewHolderForAdapterPosition(1) != null }
    }

    private fun rowView(i: Int) = row.findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Each position is awaited in turn, because after a data change rows may be bound a pump
     * later.
     */
    private fun names() = (0 until row.adapter!!.itemCount).map {
        waitFor { row.findViewHolderForAdapterPosition(it) != null }
        rowView(it).findViewById<TextView>(R.id.tv_movie_name).text.toString()
    }

    /**
     * "unread" tells "no callback yet" apart from a null snapshot value, which means the node does
     * not exist. The listener stays attached; only the first value is returned.
     */
    private fun read(node: DatabaseReference): Any? {
        var value: Any? = "unread"
        node.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitFor { value != "unread" }
        return value
    }

    @Test
    fun recentEntriesShowNewestFirstWithProgressAndRating() {
        showRecent()
        // Newest lastWatched first: 200 before 100.
        assertEquals(listOf("Family Matters", "The Long Road"), names())
        assertEquals("7.5", rowView(0).findViewById<TextView>(R.id.tv_rating).text.toString())
        // The stored rating "6" is shown as "6.0", and "7.5" as itself.
        assertEquals("6.0", rowView(1).findViewById<TextView>(R.id.tv_rating).text.toString())
        val progress = rowView(1).findViewById<SeekBar>(R.id.progress_continue_watching)
        assertEquals(View.VISIBLE to 50, progress.visibility to progress.progress)
        // The series entry has no duration or elapsed time, so its progress bar is hidden but
        // keeps its space.
        assertEquals(View.INVISIBLE, rowView(0).findViewById<View>(R.id.progress_continue_watching).visibility)
    }

    @Test
    fun clicksPlayOnlyOncePurchased() {
        showRecent()
        // Without the purchase flag, a click opens the purchase screen instead of the player.
        rowView(1).performClick()
        startedFrom(dashboard, APPInPurchaseActivity::class.java)
        // commit, so the flag is stored before the next click reads it.
        app.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, 0).edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        rowView(1).performClick()
        val movie = startedFrom(dashboard, SmartersPlayerIJK::class.java)
        // The movie address is built as server/movie/username/password/streamId.extension.
        assertEquals("${serverUrl}movie/demo/demo123/201.mkv", movie.getStringExtra("url"))
        rowView(0).performClick()
        val episode = startedFrom(dashboard, SmartersPlayerIJK::class.java)
        // Episodes use the episode id (4002), not the series id (302), in the address.
        assertEquals("${serverUrl}series/demo/demo123/4002.mkv", episode.getStringExtra("url"))
        // Playing an episode also fills the shared list with that season's episodes from the
        // server.
        assertEquals(listOf("4001", "4002"), Common.currentSeasonEpisodeList.map { it.id })
    }

    @Test
    fun popupTogglesFavouriteAndRemovesFromContinueWatching() {
        showRecent()
        // Taken once and checked after each toggle; it is the favourite marker on the movie row.
        val favourite = rowView(1).findViewById<View>(R.id.iv_add_to_fav)
        // A long press opens the row's popup, and the item is clicked in the newest popup window.
        fun popupClick(id: Int, position: Int) {
            rowView(position).performLongClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(id).performClick()
        }
        // A first toggle adds the movie both to the in-memory favourites and to fav/movies in
        // Firebase.
        popupClick(R.id.cl_add_to_fav, 1)
        waitFor { favourite.visibility == View.VISIBLE }
        assertEquals(listOf("201"), AppConst.movieFavouritesList.map { it.streamId })
        assertEquals(setOf("201"), (read(userNode.child("fav/movies")) as Map<*, *>).keys)
        popupClick(R.id.cl_add_to_fav, 1)
        waitFor { favourite.visibility == View.GONE }
        // A second toggle removes it; the node is then gone, so its value reads as null.
        assertNull(read(userNode.child("fav/movies")))

        // On the series row this item hides the entry: it stays in Firebase with
        // showInContinueWatchingList set to "false".
        popupClick(R.id.cl_view_details, 0)
        waitFor { names() == listOf("The Long Road") }
        assertEquals("false", read(userNode.child("recent/series/302/showInContinueWatchingList")))
        // The movie is now at position 0; for it the same item deletes the Firebase entry
        // outright, and the row empties.
        popupClick(R.id.cl_view_details, 0)
        assertNull(read(userNode.child("recent/movies/201")))
        waitFor { row.adapter?.itemCount == 0 }
    }

    @Test
    fun lockedEntryAsksForThePin() {
        showRecent()
        // A stored PIN plus category 10 (the movie's category) in the adult list locks the movie
        // row once it is bound again.
        db.addPassword("demo", "4321")
        AppConst.adultCategoryIDList = arrayListOf(PasswordStatusDBModel("10"))
        row.adapter!!.notifyItemChanged(1)
        waitFor { rowView(1).findViewById<View>(R.id.container_lock).visibility == View.VISIBLE }
        rowView(1).performClick()
        val pin = ShadowDialog.getLatestDialog()
        // Boxes get 4, 3, 2, 1, which spells the stored PIN "4321".
        listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).forEachIndexed { i, id -> pin.findViewById<EditText>(id).setText("${4 - i}") }
        pin.findViewById<View>(R.id.btn_save).performClick()
        // With the right PIN, the click goes on as an unlocked one, reaching the purchase screen
        // because nothing is bought.
        startedFrom(dashboard, APPInPurchaseActivity::class.java)
    }

    @Test
    fun updateDataSetDropsHiddenAndRepeatedEpisodesAndSortsByLastWatched() {
        showRecent()
        // seriesID is the name's first letter, so "C again" and "C" count as the same series and,
        // both being episode 2, as the same episode.
        fun series(name: String, episode: Int, watched: Long, shown: String = "true") = ContinueWatchingMoviesSeriesClass(
            name = name, seriesID = name.take(1), streamType = "series", seasonNumber = 1, episodeNumber = episode, lastWatched = watched,
            showInContinueWatchingList = shown, recentlyWatchedStatus = "true")
        // D is hidden ("false"), "C again" repeats C and is dropped, and F, with no stream type,
        // is left out along with the null. The rest sort by lastWatched, descending: C 50, B 30, E
        // 20, A 10.
        adapter.updateDataSet(arrayListOf(
            series("A", 1, 10), series("B", 2, 30), series("C again", 2, 45), series("C", 2, 50), series("D", 3, 40, shown = "false"),
            ContinueWatchingMoviesSeriesClass(name = "E", streamType = "movie", lastWatched = 20),
            ContinueWatchingMoviesSeriesClass(name = "F"), null))
        // One pump, so the row lays out the new data before names() reads it.
        waitFor { true }
        assertEquals(listOf("C", "B", "E", "A"), names())
    }

    @Test
    fun episodeInfoIsReadInBothShapes() {
        showRecent()
        fun episodes(json: String): List<String?> {
            // Cleared first, so each call's result is read alone.
            Common.episodeList = ArrayList()
            adapter.getSeriesEpisodeInfo(JsonParser.parseString(json))
            return Common.episodeList.map { it.id }
        }
        val e = { id: Int -> """{"id":"$id","season":1,"title":"t","direct_source":"","added":"","custom_sid":"","container_extension":"mkv","episode_num":$id}""" }
        assertEquals(emptyList<String>(), episodes("""{"seasons":[],"episodes":[]}"""))
        // Episodes keyed by season are flattened in key order: season 1 gives ids 1 and 2, then
        // season 2 gives 3.
        assertEquals(listOf("1", "2", "3"), episodes("""{"seasons":[],"episodes":{"1":[${e(1)},${e(2)}],"2":[${e(3)}]}}"""))
        // An array of season arrays is flattened the same way, and an empty episodes array yields
        // none.
        assertEquals(listOf("4", "5"), episodes("""{"seasons":[],"episodes":[[${e(4)}],[${e(5)}]]}"""))
    }
}
