/*
 * Base class for Robolectric tests on a landscape 1280x720 dp screen. Before each test it starts a
 * local HTTP server on the catalogue file and wipes the Firebase root. It also resets the static
 * favourite, adult-category and episode lists, and points the connectivity probe at the server.
 * After each test it stops the server. The helpers drive the real flow: submitLogin fills the
 * form, logIn follows login to splash to import, and logInAndImport goes on to the dashboard.
 * Robolectric records started activities without launching them, so each helper reads the intent
 * an activity started and launches it in turn.
 */
package com.ralvaro.smartersprotv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.activity.Constants
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.SplashScreen
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import xtream.XtreamServer
import java.nio.file.Path
import java.time.Duration

/**
 * Base of the app's tests: the Xtream stand-in on the sample catalogue, and the app's shared state
 * reset before each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
abstract class AppTest {
    /**
     * Set in startServer before every test and stopped in stopServer after it.
     */
    protected lateinit var server: HttpServer
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read from the bound address, because the port is chosen when the server starts.
     */
    protected val serverUrl get() = "http://localhost:${server.address.port}/"
    protected val db get() = Common.liveStreamDBHandler

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port; serverUrl reads the one chosen.
        server = XtreamServer.start(Path.of(catalog), 0)
        // Clears the whole database root so entries written by one test are not seen by the next.
        FirebaseDatabase.getInstance().reference.removeValue(null)
        // These lists live in static fields that outlive any activity, so each test starts from
        // fresh, empty ones.
        AppConst.adultCategoryIDList = ArrayList()
        AppConst.liveFavouritesList = ArrayList()
        AppConst.movieFavouritesList = ArrayList()
        AppConst.seriesFavouritesList = ArrayList()
        Common.currentSeasonEpisodeList = ArrayList()
        // commit writes synchronously, so the probe address is stored before the first activity
        // reads the settings.
        app.getSharedPreferences(Constants.SETTINGS_PREFERENCE, 0).edit()
            .putString(Constants.CONNECTIVITY_PROBE_URL, serverUrl).commit()
    }

    @After
    fun stopServer() = server.stop(0)

    /**
     * Read in startServer before each test, so a subclass can override it to serve another
     * catalogue.
     */
    protected open val catalog = "stubs/xtream/catalog.json"

    /** Runs the main looper (and its clock) until the condition holds. */
    protected fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // The timeout is wall-clock time, while the looper's clock moves 100 ms on each pass. The
        // condition is checked after every pump, so even an expired deadline allows one last
        // check. A call of waitFor { true } therefore pumps exactly once.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            // The short real sleep lets threads off the main looper, such as the HTTP server and
            // network calls, make progress between pumps.
            Thread.sleep(20)
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected fun startedFrom(activity: Activity, expected: Class<*>): Intent {
        // The peek does not consume the recorded start, and nextStartedActivity below does. A
        // second call then waits for the following start, not the same one.
        waitFor { shadowOf(activity).peekNextStartedActivity()?.component?.className == expected.name }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * setClass points the intent at the activity being built; setup() takes it through create,
     * start and resume.
     */
    protected fun <T : Activity> launch(intent: Intent, cls: Class<T>): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** Fills the login form and presses login, as a user would. */
    protected fun submitLogin(username: String, password: String, url: String = serverUrl): LoginActivity {
        // A fresh LoginActivity each call, so the click below goes through the app's own form
        // handling and login request.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etServerURL).setText(url)
        login.findViewById<EditText>(R.id.etUsername).setText(username)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<View>(R.id.cl_login_button).performClick()
        return login
    }

    /** Logs in through the form; returns the import the splash screen opens. */
    protected fun logIn(username: String = "demo", password: String = "demo123"): Intent {
        // Login starts the splash screen, and the splash screen starts the import; only the import
        // intent is returned, so callers can seed data before launching it.
        val splash = launch(startedFrom(submitLogin(username, password), SplashScreen::class.java), SplashScreen::class.java)
        return startedFrom(splash, ImportDataActivity::class.java)
    }

    /** Logs in and imports the catalogue; returns the dashboard the import opened. */
    protected fun logInAndImport(username: String = "demo", password: String = "demo123"): DashboardTVActivity {
        // The import must finish and start the dashboard before this returns, so a failed import
        // shows up as a timeout here.
        val import = launch(logIn(username, password), ImportDataActivity::class.java)
        return launch(startedFrom(import, DashboardTVActivity::class.java), DashboardTVActivity::class.java)
    }
}
