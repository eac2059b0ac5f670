/*
 * Checks the saved-playlist switcher. Users saved by logging in or through saveUser appear as
 * tiles in save order, followed by an Add user tile. Clicking a tile logs that user in or opens
 * the login form with the refusal's dialog, and a long-click menu deletes a user together with its
 * PINs and parental skip state. It also checks that two key listeners consume only BACK and that
 * the ViewModel producers take their store, factory and extras from the activity.
 */
package com.ralvaro.smartersprotv

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.activity.Constants.PlaylistStatusDialogType
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.RefreshAllContentKeyListener
import com.ralvaro.smartersprotv.activity.SetupParentalCodeKeyListener
import com.ralvaro.smartersprotv.activity.SplashScreen
import com.ralvaro.smartersprotv.activity.SwitchPlaylist
import com.ralvaro.smartersprotv.activity.ViewModelCreationExtrasProducer
import com.ralvaro.smartersprotv.activity.ViewModelProviderFactoryProducer
import com.ralvaro.smartersprotv.activity.ViewModelStoreProducer
import com.ralvaro.smartersprotv.model.MultiUserDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

class SwitchPlaylistTest : AppTest() {

    /**
     * Stores a user straight in the multi-user database, bypassing the form. The API URL carries
     * the name and password as query parameters, and the returned value serves as the user id.
     */
    private fun saveUser(name: String, password: String) = Common.multiUserDBHandler.addMultiUserAPI(MultiUserDBModel(
        0, name, name, password, serverUrl, "${serverUrl}player_api.php?username=$name&password=$password", AppConst.TYPE_API))

    private fun tiles(screen: SwitchPlaylist): List<View> {
        val list = screen.findViewById<RecyclerView>(R.id.rv_users)
        // Waits until every position has a bound holder, so the returned list covers all tiles,
        // including Add user.
        waitFor { (0 until list.adapter!!.itemCount).all { list.findViewHolderForAdapterPosition(it) != null } }
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Each tile's item view is itself a TextView, so this cast fails if the tile layout changes.
     */
    private fun names(screen: SwitchPlaylist) = tiles(screen).map { (it as TextView).text.toString() }

    @Test
    fun switchButtonListsSavedUsersAndLogsOneIn() {
        // Logging in twice saves two users; the second login's screen provides the switch button.
        startedFrom(submitLogin("nothing", "nothing123"), SplashScreen::class.java)
        val login = submitLogin("demo", "demo123")
        startedFrom(login, SplashScreen::class.java)
        login.findViewById<View>(R.id.cl_switch_playlist_button).performClick()
        val screen = launch(startedFrom(login, SwitchPlaylist::class.java), SwitchPlaylist::class.java)
        assertEquals(listOf("nothing", "demo", "Add user"), names(screen))
        tiles(screen)[1].performClick()
        startedFrom(screen, SplashScreen::class.java)
        assertEquals("demo", Common.getLoginPreferences(app).getString(AppConst.LOGIN_PREF_USERNAME, null))
    }

    @Test
    fun deleteFromTheMenuRemovesTheUserEverywhere() {
        val id = saveUser("nothing", "nothing123")
        saveUser("demo", "demo123")
        // Makes the user to be deleted the current one, with a PIN and a skip flag, so the test
        // can see both cleared after deletion.
        Common.setUserID(id, app)
        db.addPassword("nothing", "1111")
        db.setParentalPasswordSkipStatus(id, true)
        val screen = launch(Intent(), SwitchPlaylist::class.java)
        tiles(screen)[0].performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Fires the menu's listener directly with its first item, which the test expects to be
        // delete.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        assertEquals(listOf("demo", "Add user"), names(screen))
        assertEquals(listOf("demo"), Common.multiUserDBHandler.getAllUsersAPI().map { it.username })
        assertTrue(db.getAllPassword(id).isEmpty())
        assertFalse(db.getParentalPasswordSkipStatus(id))
    }

    @Test
    fun refusalsOpenTheLoginFormWithTheirDialog() {
        saveUser("lapsed", "lapsed123")
        saveUser("blocked", "blocked123")
        saveUser("demo", "changed")
        // Tiles follow save order, so tile i must be refused with expected[i]: expired, blocked,
        // then a wrong password for demo.
        val expected = listOf(PlaylistStatusDialogType.PLAYLIST_HAS_EXPIRED, PlaylistStatusDialogType.PLAYLIST_IS_BLOCKED, PlaylistStatusDialogType.LOGIN_FAILED)
        expected.forEachIndexed { i, type ->
            val screen = launch(Intent(), SwitchPlaylist::class.java)
            tiles(screen)[i].performClick()
            val intent = startedFrom(screen, LoginActivity::class.java)
            // The refusal is passed as the dialog type's ordinal under dialog_type, with -1
            // meaning the extra is absent.
            assertEquals(type.ordinal, intent.getIntExtra("dialog_type", -1))
            assertTrue(intent.getBooleanExtra("show_switch_message", false))
        }
        // Starts the login form the way a refusal does, with show_switch_message and the expired
        // ordinal, and checks that it opens the expired dialog.
        val intent = Intent().putExtra("show_switch_message", true).putExtra("playlist_name", "lapsed")
            .putExtra("dialog_type", PlaylistStatusDialogType.PLAYLIST_HAS_EXPIRED.ordinal)
        launch(intent, LoginActivity::class.java)
        assertEquals(app.getString(R.string.playlist_has_expired),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alert_content).text.toString())
    }

    @Test
    fun withoutSavedPlaylistsTheSwitchButtonToasts() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.cl_switch_playlist_button).performClick()
        assertEquals(app.getString(R.string.no_saved_playlists), ShadowToast.getTextOfLatestToast())
    }

    class CounterViewModel : ViewModel()

    @Test
    fun keyListenersKeepBackAndProducersScopeViewModelsToTheActivity() {
        for (listener in listOf(RefreshAllContentKeyListener(), SetupParentalCodeKeyListener())) {
            // Both listeners claim BACK and pass DPAD_CENTER on, even with a null view and event.
            assertTrue(listener.onKey(null, android.view.KeyEvent.KEYCODE_BACK, null))
            assertFalse(listener.onKey(null, android.view.KeyEvent.KEYCODE_DPAD_CENTER, null))
        }
        val activity = Robolectric.buildActivity(SwitchPlaylist::class.java).setup().get()
        fun lazyModel() = ViewModelLazy(CounterViewModel::class, ViewModelStoreProducer(activity),
            ViewModelProviderFactoryProducer(activity), ViewModelCreationExtrasProducer(null, activity))
        /**
         * Both lazies resolve through the activity's viewModelStore, so the second returns the
         * instance the first created.
         */
        assertSame(lazyModel().value, lazyModel().value)
        assertSame(activity.viewModelStore, ViewModelStoreProducer(activity).invoke())
    }
}
