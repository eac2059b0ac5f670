/*
 * Drives the login form through submitLogin and checks each outcome. A known user is stored in
 * preferences, the multi-user database and the saved credentials list, then moves on to the splash
 * screen. Wrong, expired or blocked accounts and a missing network leave no user saved and show
 * their reason. It also checks the back-key order on the form and that slider image names are read
 * from the playlist_images node of the Firebase database.
 */
package com.ralvaro.smartersprotv

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.SplashScreen
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun knownUserReachesSplashAndIsSaved() {
        val login = submitLogin("demo", "demo123")
        startedFrom(login, SplashScreen::class.java)
        val prefs = Common.getLoginPreferences(app)
        assertEquals(serverUrl, prefs.getString(AppConst.LOGIN_PREF_SERVER_URL, null))
        assertEquals("demo", prefs.getString(AppConst.LOGIN_PREF_USERNAME, null))
        // The single saved user's id must become the current user id, and its server the only
        // saved credential.
        val users = Common.multiUserDBHandler.getAllUsersAPI()
        assertEquals(listOf("demo"), users.map { it.username })
        assertEquals(users[0].id, Common.getUserID(app))
        assertEquals(listOf(serverUrl), Common.getCredentialsListFromSharedPreferences(app).map { it.serverUrl })
    }

    @Test
    fun wrongPasswordShowsDialogAndBanner() {
        val login = submitLogin("demo", "wrong")
        waitFor { login.findViewById<View>(R.id.ll_alert_msg).visibility == View.VISIBLE }
        // A wrong password shows the same login-failed text twice: in the on-screen banner and in
        // the latest dialog.
        assertEquals(login.getString(R.string.login_failed), login.findViewById<TextView>(R.id.tv_message).text.toString())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(login.getString(R.string.login_failed), dialog.findViewById<TextView>(R.id.alert_content).text.toString())
        assertTrue(Common.multiUserDBHandler.getAllUsersAPI().isEmpty())
    }

    @Test
    fun expiredAndBlockedAccountsAreRefusedWithTheirReason() {
        for ((user, reason) in listOf("lapsed" to R.string.playlist_has_expired, "blocked" to R.string.playlist_is_blocked)) {
            // Each account's password is its name plus 123 (for example lapsed123), so the refusal
            // text depends only on the account's status.
            val login = submitLogin(user, "${user}123")
            waitFor { login.findViewById<View>(R.id.ll_alert_msg).visibility == View.VISIBLE }
            assertEquals(login.getString(reason), login.findViewById<TextView>(R.id.tv_message).text.toString())
        }
    }

    @Test
    fun emptyFieldsToastAndKeepFocus() {
        // An empty server URL must give the MAC Address toast and put focus on the URL field; an
        // empty password likewise gives the Serial No toast and focus on the password field.
        val login = submitLogin("demo", "demo123", url = "")
        assertEquals("Please enter a valid MAC Address", ShadowToast.getTextOfLatestToast())
        assertTrue(login.findViewById<EditText>(R.id.etServerURL).hasFocus())
        val noPassword = submitLogin("demo", "")
        assertEquals("Please enter a valid Serial No", ShadowToast.getTextOfLatestToast())
        assertTrue(noPassword.findViewById<EditText>(R.id.etPassword).hasFocus())
    }

    @Test
    fun backMovesToTheLoginButtonThenClosesTheKeyboardPanelThenTheScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val server = login.findViewById<EditText>(R.id.etServerURL)
        server.requestFocus()
        // The first back is sent before the input method sees it, and it only moves focus from the
        // server field to the login button.
        server.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(login.findViewById<View>(R.id.cl_login_button).hasFocus())
        assertFalse(login.isFinishing)
        // With the keyboard panel shown, back hides the panel instead of closing the screen; only
        // a further back finishes the activity.
        val panel = login.findViewById<View>(R.id.rl_keyboard2).apply { visibility = View.VISIBLE }
        login.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(login.isFinishing)
        login.onBackPressedDispatcher.onBackPressed()
        assertTrue(login.isFinishing)
    }

    @Test
    fun sliderImagesComeFromFirebase() {
        // Written before the activity starts; the activity must read the node and store each image
        // name, with image3 absent and read back as an empty string.
        FirebaseDatabase.getInstance().reference.child("playlist_images").updateChildren(mapOf("image1" to "a.png", "image2" to "b.png"))
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        waitFor { Common.getFirebasePlaylistImage1() == "a.png" }
        assertEquals("b.png" to "", Common.getFirebasePlaylistImage2() to Common.getFirebasePlaylistImage3())
    }

    @Test
    fun withoutNetworkNothingIsSubmitted() {
        // Points the connectivity probe at local port 1, which the test expects to be unreachable,
        // so the login stops with the disconnected toast and nothing is saved.
        app.getSharedPreferences(com.ralvaro.smartersprotv.activity.Constants.SETTINGS_PREFERENCE, 0).edit()
            .putString(com.ralvaro.smartersprotv.activity.Constants.CONNECTIVITY_PROBE_URL, "http://localhost:1/").commit()
        submitLogin("demo", "demo123")
        waitFor { ShadowToast.getTextOfLatestToast() == "Internet disconnected" }
        assertTrue(Common.multiUserDBHandler.getAllUsersAPI().isEmpty())
    }
}
