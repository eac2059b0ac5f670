/*
 * Hosts a one-page pager that holds a HomeFragment, and ties the parental lock to it. On every
 * resume, lockAdultCategories rebuilds AppConst.adultCategoryIDList from the database, or empties
 * it when no PIN is stored, and loadTopPick reads that list to mark the newest movie as blocked.
 * offerParentalPin shows its dialog at most once per activity instance. Saving a four-field PIN in
 * that dialog re-runs the lock and asks the home to refresh, while skipping records the choice for
 * the user. The remaining public methods pass row focus and continue-watching visibility on to the
 * home page.
 */
package com.ralvaro.smartersprotv.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityDashboardBinding
import com.ralvaro.smartersprotv.fragment.HomeFragment
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.XtreamApi
import kotlin.jvm.internal.Ref

/**
 * The main screen: a pager whose page is the home.
 */
class DashboardTVActivity : BaseActivity() {
    var binding: ActivityDashboardBinding? = null
    var myAdapter: PagerAdapter? = null
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * Set in onCreate; the PIN dialog uses it for its toast.
     */
    var context: Context? = null
    var sharedPrefs: SharedPreferences? = null
    var billingSharedPreference: SharedPreferences? = null
    var ref: DatabaseReference? = null
    /**
     * Kept only in memory, so a new instance of this activity may offer the PIN again.
     */
    private var parentalPinOffered = false

    /** Hands the pager its pages; getItem gives the page at a position. */
    inner class PagerAdapter(private val pages: List<Fragment>) : FragmentStateAdapter(this@DashboardTVActivity) {
        /**
         * Returns the same Fragment instances the adapter was built with; position 0 is the
         * HomeFragment.
         */
        fun getItem(position: Int): Fragment = pages[position]
        override fun getItemCount(): Int = pages.size
        override fun createFragment(position: Int): Fragment = pages[position]
    }

    private val username get() = sharedPrefs?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
    /**
     * Null when page 0 is not a HomeFragment, which turns every call made through home into a
     * no-op.
     */
    private val home get() = myAdapter?.getItem(0) as? HomeFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        sharedPrefs = Common.getLoginPreferences(this)
        billingSharedPreference = getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, MODE_PRIVATE)
        ref = FirebaseDatabase.getInstance().reference
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        myAdapter = PagerAdapter(listOf(HomeFragment()))
        binding?.viewPager2?.adapter = myAdapter
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so the lock list is rebuilt whenever the dashboard comes back to
        // the front.
        lockAdultCategories()
    }

    /** With a stored PIN, the adult categories are locked; without one, nothing is. */
    private fun lockAdultCategories() {
        // These Refs act as out-parameters: onResumeCheck gets them, and usernameDB is read back
        // after the call.
        val usernameDB = Ref.ObjectRef<String>().apply { element = "" }
        val passwordStatus = Ref.ObjectRef<String>().apply { element = "" }
        onResumeCheck(username, usernameDB, passwordStatus)
        // A non-empty usernameDB chooses the database's adult category IDs, and a missing handler
        // then gives an empty list; an empty usernameDB always gives an empty list.
        AppConst.adultCategoryIDList =
            if (usernameDB.element.isNotEmpty()) liveStreamDBHandlerActivity?.getAdultCategoryIDs() ?: ArrayList() else ArrayList()
    }

    /** Asks the server for the newest movie's info; the home page shows it. */
    fun loadTopPick() {
        // Takes the first entry of the newest movies; with none, or with no database handler,
        // nothing is requested.
        val movie = liveStreamDBHandlerActivity?.getLastAddedMovies("movie")?.firstOrNull() ?: return
        // Checked against the list as lockAdultCategories last set it, so an empty list (no PIN)
        // never blocks.
        val blocked = AppConst.adultCategoryIDList.any { it?.categoryID == movie.categoryId }
        // If building the client or the call throws, the method gives up quietly and no callback
        // is queued.
        val call = try {
            XtreamApi.create(this).vodInfo(username, sharedPrefs?.getString(AppConst.LOGIN_PREF_PASSWORD, ""), movie.streamId)
        } catch (e: Exception) {
            return
        }
        call.enqueue(FetchMovieInfoCallback(blocked, this, movie.name ?: ""))
    }

    /** Once the home shows, offers (once) to set a parental PIN when none is stored or skipped. */
    fun offerParentalPin() {
        if (parentalPinOffered) return
        // The flag is set before the checks, so even when no dialog is shown the offer is not made
        // again.
        parentalPinOffered = true
        val usernameDB = Ref.ObjectRef<String>().apply { element = "" }
        val skipped = Ref.BooleanRef()
        hideShimmerCheck(username, usernameDB, skipped)
        // The dialog appears only when usernameDB came back empty and no skip is recorded.
        if (usernameDB.element == "" && !skipped.element) {
            SetupParentalCodeDialog().apply { setOnKeyListener(SetupParentalCodeKeyListener()) }.show()
        }
    }

    inner class SetupParentalCodeDialog : Dialog(this@DashboardTVActivity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_ask_parental_pin)
            findViewById<TextView>(R.id.tv_pin_title).setText(R.string.set_parental_pin)
            findViewById<TextView>(R.id.tv_cancel).setText(R.string.skip)
            // There are four single fields, one per PIN character.
            val fields = listOf(R.id.et1, R.id.et2, R.id.et3, R.id.et4).map { findViewById<EditText>(it) }
            findViewById<View>(R.id.btn_save).setOnClickListener {
                // If any field is empty, nothing is saved and the dialog stays open.
                if (fields.any { it.text.isEmpty() }) {
                    Common.showToast(context, getString(R.string.please_fill_all_fields))
                } else {
                    // The fields are joined in order, e.g. "1","2","3","4" gives the PIN "1234".
                    liveStreamDBHandlerActivity?.addPassword(username, fields.joinToString("") { it.text })
                    // Re-reading the lock list here before refreshLocks lets the new PIN apply at
                    // once, without waiting for the next onResume.
                    lockAdultCategories()
                    home?.refreshLocks()
                    dismiss()
                }
            }
            findViewById<View>(R.id.btn_cancel).setOnClickListener {
                // The skip is stored under the user ID from Common.getUserID, and offerParentalPin
                // reads it later through hideShimmerCheck.
                liveStreamDBHandlerActivity?.setParentalPasswordSkipStatus(Common.getUserID(this@DashboardTVActivity), true)
                dismiss()
            }
        }
    }

    fun zoomInCategoriesTitle(index: Int) {
        home?.zoomInRowTitle(index)
    }

    /**
     * Behaves exactly like zoomInCategoriesTitle.
     */
    fun onReceiveRowIndex(index: Int) {
        zoomInCategoriesTitle(index)
    }

    /**
     * Both this method and the focus variant only toggle the row through showContinueWatching;
     * neither moves focus here.
     */
    fun removeContinueWatchingSection() {
        home?.showContinueWatching(false)
    }

    fun setFocusOnContinueWatchingRecyclerview() {
        home?.showContinueWatching(true)
    }
}
