/*
 * Checks the live-category screens against the imported data. Each screen subclass is reached from
 * its dashboard button and must show the same four categories with their counts. Clicking a row
 * must list that category's channels, and an adult category stays locked behind the parental PIN.
 * Rows are read from the categories RecyclerView once bound, and channel names from the channels
 * ListView's adapter, so assertions see what the screen actually shows.
 */
package com.ralvaro.smartersprotv

import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.activity.CatchUpActivity
import com.ralvaro.smartersprotv.activity.LiveCategoriesActivity
import com.ralvaro.smartersprotv.activity.MultiScreenIJKActivity
import com.ralvaro.smartersprotv.activity.TVGuideCategoriesActivity
import com.ralvaro.smartersprotv.model.PasswordStatusDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LiveCategoriesTest : AppTest() {

    /**
     * A position not yet laid out gives a null holder, so this waits until the RecyclerView has
     * bound one before returning its item view.
     */
    private fun row(screen: LiveCategoriesActivity, position: Int): View {
        val list = screen.findViewById<RecyclerView>(R.id.rv_categories)
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun channels(screen: LiveCategoriesActivity): List<String> {
        val list = screen.findViewById<ListView>(R.id.lv_channels)
        // A missing adapter counts as zero items, so a screen with no category opened gives an
        // empty list instead of failing.
        return (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it).toString() }
    }

    /** Opens the screen from the dashboard's button, checks the categories and opens News. */
    private fun <T : LiveCategoriesActivity> listsCategoriesAndChannels(button: Int, screen: Class<T>) {
        val dashboard = logInAndImport()
        // This one favourite for stream 103 under the current user is why Favourites counts 1 and,
        // once clicked, lists only Sports One.
        db.writableDatabase.insert("favourites", null, ContentValues().apply {
            put("user_id", Common.getUserID(app)); put("type", "live"); put("stream_id", 103)
        })
        dashboard.findViewById<View>(button).performClick()
        val categories = launch(startedFrom(dashboard, screen), screen)
        val rows = (0..3).map { row(categories, it) }
        // Order and counts come from the imported data plus the favourite above: News holds two
        // channels and the others one each.
        assertEquals(listOf("Favourites" to "1", "News" to "2", "Sports" to "1", "Late Night" to "1"),
            rows.map { it.findViewById<TextView>(R.id.tv_category_name).text.toString() to it.findViewById<TextView>(R.id.tv_category_count).text.toString() })
        rows[1].performClick()
        assertEquals(listOf("News One", "News Two"), channels(categories))
        assertEquals("News", categories.findViewById<TextView>(R.id.tv_channels_title).text.toString())
        // Clicking Favourites after News replaces the channel list rather than adding to it.
        rows[0].performClick()
        assertEquals(listOf("Sports One"), channels(categories))
    }

    @Test
    fun multiScreenListsCategoriesAndChannels() = listsCategoriesAndChannels(R.id.btn_multi_screen, MultiScreenIJKActivity::class.java)

    @Test
    fun catchUpListsCategoriesAndChannels() = listsCategoriesAndChannels(R.id.btn_catch_up, CatchUpActivity::class.java)

    @Test
    fun tvGuideListsCategoriesAndChannels() = listsCategoriesAndChannels(R.id.btn_tv_guide, TVGuideCategoriesActivity::class.java)

    @Test
    fun lockedCategoryOpensOnlyWithTheRightPin() {
        logInAndImport()
        db.addPassword("demo", "2468")
        // Marks category 9 as adult; the test expects this to lock row 3 (Late Night) and leave
        // row 1 (News) open.
        AppConst.adultCategoryIDList = arrayListOf(PasswordStatusDBModel("9"))
        val screen = launch(Intent(), CatchUpActivity::class.java)
        val locked = row(screen, 3)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.iv_lock_icon).visibility)
        assertEquals(View.GONE, row(screen, 1).findViewById<View>(R.id.iv_lock_icon).visibility)
        locked.performClick()
        val pin = ShadowDialog.getLatestDialog()
        val fields = listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).map { pin.findViewById<EditText>(it) }
        // Three digits out of four give the fill-all-fields toast. The fourth then makes 2222,
        // which differs from the stored 2468, so it gives Incorrect PIN and leaves the channel
        // list empty.
        fields.take(3).forEach { it.setText("2") }
        pin.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast())
        fields[3].setText("2")
        pin.findViewById<View>(R.id.btn_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Incorrect PIN" }
        assertEquals(emptyList<String>(), channels(screen))
        "2468".forEachIndexed { i, digit -> fields[i].setText(digit.toString()) }
        pin.findViewById<View>(R.id.btn_save).performClick()
        waitFor { channels(screen) == listOf("After Hours") }
    }
}
