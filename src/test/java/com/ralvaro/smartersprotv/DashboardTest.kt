/*
 * Tests the dashboard's top-pick panel and the parental PIN offered after import. The top pick's
 * name comes from the imported catalogue. Its details line comes from a movie-info request, so
 * with the server stopped only the name shows. One test feeds FetchMovieInfoCallback answers
 * directly to check duration formatting, separators and the blocked rule for the backdrop. The PIN
 * tests check the setup dialog's back key, saving, the resulting adult-category lock, and that a
 * saved or skipped choice stops the dialog from showing again.
 */
package com.ralvaro.smartersprotv

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.util.CoilUtils
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.FetchMovieInfoCallback
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.TVGuideCategoriesActivity
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.XtreamApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import retrofit2.Response

class DashboardTest : AppTest() {

    private fun DashboardTVActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTheNewestMovieFromTheServer() {
        val dashboard = logInAndImport()
        waitFor { dashboard.text(R.id.tv_top_pick_name) == "Quiet Harbour" }
        // Genre, release date and duration, joined by "  | ".
        assertEquals("Drama  | 2021-06-11  | 1h 30m", dashboard.text(R.id.tv_top_pick_details))
    }

    @Test
    fun withTheServerStoppedTheNameStillShows() {
        // The dashboard intent is captured before the server stops, so the dashboard opens on
        // imported data while its info request fails.
        val import = launch(logIn(), ImportDataActivity::class.java)
        val intent = startedFrom(import, DashboardTVActivity::class.java)
        server.stop(0)
        val dashboard = launch(intent, DashboardTVActivity::class.java)
        waitFor { dashboard.text(R.id.tv_top_pick_name) == "Quiet Harbour" }
        assertEquals("", dashboard.text(R.id.tv_top_pick_details))
    }

    @Test
    fun durationSeparatorAndBlockedRules() {
        val dashboard = logInAndImport()
        waitFor { dashboard.text(R.id.tv_top_pick_name) == "Quiet Harbour" }
        // Only needed as an argument to onResponse; it is never executed, and its null parameters
        // are simply left out of the query.
        val call = XtreamApi.create(serverUrl).vodInfo(null, null, null)
        val backdrop = dashboard.findViewById<ImageView>(R.id.iv_top_pick_backdrop)
        // Delivers a crafted successful answer, as if the server had replied; the first argument
        // marks the movie blocked.
        fun answer(blocked: Boolean, info: VodInfoCallback.Info) =
            FetchMovieInfoCallback(blocked, dashboard, "Short").onResponse(call, Response.success(VodInfoCallback(info)))

        // Under an hour shows minutes only; an empty genre and a blank date add no separator
        answer(true, VodInfoCallback.Info(durationSec = 1800, genre = "", releasedate = " ", backdropPath = arrayListOf("${serverUrl}b.png")))
        // 1800 s is 30 minutes with no hours, which gives " 30m" with its leading space.
        assertEquals(" 30m", dashboard.text(R.id.tv_top_pick_details))
        // About a second of pumping and real time, long enough for an image request to finish if
        // one had been made.
        repeat(10) { waitFor { true }; Thread.sleep(100) }
        assertNull(CoilUtils.result(backdrop))
        answer(false, VodInfoCallback.Info(durationSec = 5430, genre = "Drama", backdropPath = arrayListOf("${serverUrl}b.png")))
        // 5430 s is 90.5 minutes and shows as 1h 31m, so the half minute rounds up; unblocked, the
        // backdrop is loaded.
        assertEquals("Drama  | 1h 31m", dashboard.text(R.id.tv_top_pick_details))
        waitFor { CoilUtils.result(backdrop) != null }
    }

    @Test
    fun parentalPinIsOfferedOnceAndSaved() {
        val dashboard = logInAndImport()
        // The setup dialog appears on its own after the import reaches the dashboard.
        waitFor { ShadowDialog.getLatestDialog() is DashboardTVActivity.SetupParentalCodeDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog consumes back, so it stays open.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)
        // Boxes get 1, 2, 3, 4, giving the PIN "1234".
        listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).forEachIndexed { i, id -> dialog.findViewById<EditText>(id).setText("${i + 1}") }
        dialog.findViewById<View>(R.id.btn_save).performClick()
        assertFalse(dialog.isShowing)
        // Stored under the current user id, with "demo" as the user detail.
        assertEquals(listOf("demo" to "1234"), db.getAllPassword(Common.getUserID(app)).map { it.userDetail to it.userPassword })

        // At once, TV guide opened from the home shows the adult category locked and asks for the PIN
        assertEquals(listOf("9"), AppConst.adultCategoryIDList.map { it?.categoryID })
        dashboard.findViewById<View>(R.id.btn_tv_guide).performClick()
        val guide = launch(startedFrom(dashboard, TVGuideCategoriesActivity::class.java), TVGuideCategoriesActivity::class.java)
        val categories = guide.findViewById<RecyclerView>(R.id.rv_categories)
        // Position 3 of the guide's categories is the adult one in the served catalogue.
        waitFor { categories.findViewHolderForAdapterPosition(3) != null }
        val adult = categories.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals(View.VISIBLE, adult.findViewById<View>(R.id.iv_lock_icon).visibility)
        adult.performClick()
        val pin = ShadowDialog.getLatestDialog()
        // A different dialog from the setup one, asking for the PIN in its own digit boxes.
        assertTrue(pin !== dialog && pin.isShowing && pin.findViewById<View>(R.id.et1) != null)

        // Back on the dashboard the stored PIN locks the adult categories, and no PIN is offered again
        val shown = ShadowDialog.getShownDialogs().size
        // A second dashboard on the same stored state; the unchanged dialog count below shows no
        // PIN was offered.
        Robolectric.buildActivity(DashboardTVActivity::class.java).setup()
        waitFor { true }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals(listOf("9"), AppConst.adultCategoryIDList.map { it?.categoryID })
    }

    @Test
    fun skippingThePinIsRememberedAndLocksNothing() {
        logInAndImport()
        waitFor { ShadowDialog.getLatestDialog() is DashboardTVActivity.SetupParentalCodeDialog }
        // Cancel records the skip instead of saving a PIN.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.btn_cancel).performClick()
        assertTrue(db.getParentalPasswordSkipStatus(Common.getUserID(app)))
        assertTrue(AppConst.adultCategoryIDList.isEmpty())
        val shown = ShadowDialog.getShownDialogs().size
        // As with a saved PIN, a new dashboard shows no further dialog, and the adult list stays
        // empty.
        Robolectric.buildActivity(DashboardTVActivity::class.java).setup()
        waitFor { true }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(AppConst.adultCategoryIDList.isEmpty())
    }
}
