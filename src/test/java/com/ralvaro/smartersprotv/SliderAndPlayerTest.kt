/*
 * Checks the dashboard slider and what it opens. The newest movie and series sit at positions 0
 * and 1 with name, rating and description, and each opens its info screen. Series episodes open
 * the purchase screen until a billing flag is stored, then the player, whose URL is built from the
 * server, the account and the episode id. An adult category on a slider item requires the parental
 * PIN first, and helpers wait for RecyclerView holders to be bound before reading or clicking
 * them.
 */
package com.ralvaro.smartersprotv

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.MoviesInfoActivity
import com.ralvaro.smartersprotv.activity.SeriesInfoActivity
import com.ralvaro.smartersprotv.model.PasswordStatusDBModel
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK
import com.ralvaro.smartersprotv.utils.AppConst
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SliderAndPlayerTest : AppTest() {

    /**
     * A position not yet laid out has no holder, so this waits for one before returning its item
     * view.
     */
    private fun RecyclerView.row(position: Int): View {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Position 1 of the slider is the series; the activity it starts is then launched from the
     * intent it sent.
     */
    private fun openSeriesFromSlider(dashboard: DashboardTVActivity): SeriesInfoActivity {
        dashboard.findViewById<RecyclerView>(R.id.rv_slider).row(1).performClick()
        return launch(startedFrom(dashboard, SeriesInfoActivity::class.java), SeriesInfoActivity::class.java)
    }

    @Test
    fun sliderShowsTheNewestMovieAndSeriesAndOpensTheirInfo() {
        val dashboard = logInAndImport()
        val slider = dashboard.findViewById<RecyclerView>(R.id.rv_slider)
        assertEquals(listOf("Quiet Harbour" to "7.0", "Family Matters" to "7.5"), (0..1).map { slider.row(it).text(R.id.tv_movie_name) to slider.row(it).text(R.id.tv_rating) })
        assertEquals("A fishing town waits for a storm.", slider.row(0).text(R.id.tv_movie_desc))
        slider.row(0).performClick()
        val movie = launch(startedFrom(dashboard, MoviesInfoActivity::class.java), MoviesInfoActivity::class.java)
        // The found view reads its own text, because View.findViewById returns the view itself
        // when its id matches. The slider's rating of 7.0 shows here as 7.
        assertEquals(listOf("Quiet Harbour", "7"), listOf(R.id.tv_info_title, R.id.tv_info_rating).map { movie.findViewById<View>(it).text(it) })
        val info = openSeriesFromSlider(dashboard)
        assertEquals("Family Matters", info.findViewById<View>(R.id.tv_info_title).text(R.id.tv_info_title))
        val episodes = info.findViewById<RecyclerView>(R.id.rv_episodes)
        // Waits for both episodes before reading rows, since the adapter may still be empty right
        // after launch.
        waitFor { episodes.adapter?.itemCount == 2 }
        assertEquals(listOf("Opening Day", "1h 31m", "7.0"), listOf(R.id.tv_episode_name, R.id.tv_episode_time, R.id.tv_episode_rating).map { episodes.row(0).text(it) })
        assertEquals(listOf("31m", "8.5"), listOf(R.id.tv_episode_time, R.id.tv_episode_rating).map { episodes.row(1).text(it) })
    }

    @Test
    fun episodesPlayOnlyOncePurchased() {
        val info = openSeriesFromSlider(logInAndImport())
        val episodes = info.findViewById<RecyclerView>(R.id.rv_episodes)
        episodes.row(0).performClick()
        startedFrom(info, APPInPurchaseActivity::class.java)

        // Sets the purchased flag in the billing preferences, so the same episode row now starts
        // the player instead of the purchase screen.
        app.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, 0).edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        episodes.row(0).performClick()
        val player = launch(startedFrom(info, SmartersPlayerIJK::class.java), SmartersPlayerIJK::class.java)
        // The URL is the server, then series/, then username/password/, then the episode id and
        // .mkv; here that is demo, demo123 and 4001.
        assertEquals("${serverUrl}series/demo/demo123/4001.mkv", player.currentUrl)
        // Picking the second episode in the player's own list must switch the stream to 4002 and
        // the title to Rush Hour.
        player.findViewById<RecyclerView>(R.id.rv_player_episodes).row(1).performClick()
        assertEquals("${serverUrl}series/demo/demo123/4002.mkv", player.currentUrl)
        assertEquals("Rush Hour", player.findViewById<View>(R.id.tv_player_title).text(R.id.tv_player_title))
    }

    @Test
    fun lockedSliderItemAsksForThePin() {
        val dashboard = logInAndImport()
        db.addPassword("demo", "1234")
        AppConst.adultCategoryIDList = arrayListOf(PasswordStatusDBModel("21"))
        val slider = dashboard.findViewById<RecyclerView>(R.id.rv_slider)
        // The adult list changes after the slider was bound, so the adapter is told to rebind
        // before the lock icon can show.
        slider.adapter!!.notifyDataSetChanged()
        waitFor { slider.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.iv_lock_icon)?.visibility == View.VISIBLE }
        slider.row(1).performClick()
        val pin = ShadowDialog.getLatestDialog()
        val fields = listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).map { pin.findViewById<EditText>(it) }
        pin.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(app.getString(R.string.please_fill_all_fields), ShadowToast.getTextOfLatestToast())
        fields.forEach { it.setText("9") }
        pin.findViewById<View>(R.id.btn_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.incorrect_pin) }
        // Sets 1, 2, 3, 4, the PIN stored above, which opens the series info.
        fields.forEachIndexed { i, field -> field.setText("${i + 1}") }
        pin.findViewById<View>(R.id.btn_save).performClick()
        startedFrom(dashboard, SeriesInfoActivity::class.java)
    }
}
