/*
 * Builds the dashboard home page inside its hosting activity. The slider shows recent movies and
 * series from the local database. The continue-watching row and the shared favourite lists follow
 * two Firebase value listeners under the logged-in user's node. onViewCreated wires the views and
 * adapters before it registers the listeners, so the first snapshot already has an adapter to
 * fill. Each listener is kept with its node and removed in onDestroyView. loadTopPicksMovieInfo,
 * zoomInRowTitle, showContinueWatching and refreshLocks are public for the host to call, and
 * onResume re-binds both rows.
 */
package com.ralvaro.smartersprotv.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.CatchUpActivity
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.DeviceUtils
import com.ralvaro.smartersprotv.activity.MultiScreenIJKActivity
import com.ralvaro.smartersprotv.activity.TVGuideCategoriesActivity
import com.ralvaro.smartersprotv.adapter.ContinueWatchingMoviesSeriesAdapter
import com.ralvaro.smartersprotv.adapter.MoviesSliderAdapter
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriesClass
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.SeriesDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The dashboard's home page: the top-pick movie, the slider of recent movies/series and the
 * continue-watching row, kept in step with the user's Firebase "recent" and "fav" nodes.
 */
class HomeFragment : Fragment() {
    /**
     * Nullable view references, so a call that arrives before onViewCreated has run does nothing
     * instead of failing.
     */
    private var tvTopPickName: TextView? = null
    private var tvTopPickDetails: TextView? = null
    private var ivTopPickBackdrop: ImageView? = null
    /**
     * Index 0 is the slider title and index 1 the continue-watching title; zoomInRowTitle relies
     * on this order.
     */
    private var rowTitles: List<TextView> = emptyList()
    private var continueWatchingSection: View? = null
    private var rvContinueWatching: RecyclerView? = null
    private var sliderAdapter: MoviesSliderAdapter? = null
    /**
     * Starts empty and is filled only by the recent listener; its item count decides whether
     * showContinueWatching shows the row.
     */
    var continueWatchingAdapter: ContinueWatchingMoviesSeriesAdapter? = null
    /**
     * Each registered listener paired with the node it was added to, so onDestroyView removes
     * exactly these and no others.
     */
    private val firebaseListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fragment must be hosted by DashboardTVActivity; the cast throws in any other
        // activity.
        val dashboard = requireActivity() as DashboardTVActivity
        // Both the database handler and the preferences may be null, and every use below goes
        // through ?. for that reason.
        val db = dashboard.liveStreamDBHandlerActivity
        val prefs = dashboard.sharedPrefs
        tvTopPickName = view.findViewById(R.id.tv_top_pick_name)
        tvTopPickDetails = view.findViewById(R.id.tv_top_pick_details)
        ivTopPickBackdrop = view.findViewById(R.id.iv_top_pick_backdrop)
        rowTitles = listOf(view.findViewById(R.id.tv_slider_title), view.findViewById(R.id.tv_continue_watching_title))
        continueWatchingSection = view.findViewById(R.id.ll_continue_watching)
        // Both adapters receive this view, so the slider and the continue-watching row share the
        // same poster background.
        val posterBG = view.findViewById<View>(R.id.poster_bg_color_pallete)

        // Each button opens its screen with a plain intent that uses the dashboard as context.
        mapOf(
            R.id.btn_multi_screen to MultiScreenIJKActivity::class.java,
            R.id.btn_catch_up to CatchUpActivity::class.java,
            R.id.btn_tv_guide to TVGuideCategoriesActivity::class.java
        ).forEach { (id, screen) -> view.findViewById<View>(id).setOnClickListener { startActivity(Intent(dashboard, screen)) } }

        // With no database handler the slider starts with an empty list instead of failing; work
        // the adapter launches in the view's lifecycleScope is cancelled when the view is
        // destroyed.
        sliderAdapter = MoviesSliderAdapter(
            dashboard, db?.getRecentMoviesSeriesInfo() ?: ArrayList(), posterBG, "movies", db, viewLifecycleOwner.lifecycleScope
        )
        view.findViewById<RecyclerView>(R.id.rv_slider).apply {
            layoutManager = LinearLayoutManager(dashboard, LinearLayoutManager.HORIZONTAL, false)
            adapter = sliderAdapter
        }

        // The trial-check values: the install date against today, and the saved user key and name
        // (none unless stored) against this device and user.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        // Created with an empty list; the first recent snapshot fills it through updateDataSet.
        continueWatchingAdapter = ContinueWatchingMoviesSeriesAdapter(
            dashboard, ArrayList(), posterBG, db, viewLifecycleOwner.lifecycleScope, true, dateFormat, Date(), dateFormat,
            null, null, prefs?.getString(AppConst.LOGIN_PREF_SAVED_USER_KEY, null),
            prefs?.getString(AppConst.LOGIN_PREF_SAVED_USER_NAME, null), DeviceUtils.getUniqueID(dashboard),
            prefs?.getString(AppConst.LOGIN_PREF_USERNAME, ""), 1, prefs
        )
        rvContinueWatching = view.findViewById<RecyclerView>(R.id.rv_continue_watching).apply {
            layoutManager = LinearLayoutManager(dashboard, LinearLayoutManager.HORIZONTAL, false)
            adapter = continueWatchingAdapter
        }
        // Registered only after both adapters exist, because Firebase delivers the current data at
        // once after registration.
        listenToFirebase(dashboard)
        dashboard.loadTopPick()
        dashboard.offerParentalPin()
    }

    /**
     * The user's node name comes from the login preferences. If the activity has no database
     * reference or the name cannot be built, the method returns without listening, and the
     * continue-watching row stays empty.
     */
    private fun listenToFirebase(dashboard: DashboardTVActivity) {
        val userNode = try {
            dashboard.ref?.child(Common.getFirebaseRootNodeAddress(dashboard, AppConst.useMD5forFirebaseEncryption))
        } catch (e: Exception) {
            null
        } ?: return
        // Runs with the whole "recent" subtree on each change and rebuilds the list from scratch,
        // movies first and then series.
        listen(userNode.child(AppConst.PARENT_PATH_RECENT)) { recent ->
            val gson = Gson()
            val entries = ArrayList<ContinueWatchingMoviesSeriesClass?>()
            for (isMovie in listOf(true, false)) {
                for (node in recent.child(if (isMovie) AppConst.CHILD_PATH_MOVIES else AppConst.CHILD_PATH_SERIES).children) {
                    // The Firebase value is converted to a Gson tree and back, so its map of
                    // fields fills the entry by field name.
                    val entry = gson.fromJson(gson.toJsonTree(node.value), ContinueWatchingMoviesSeriesClass::class.java)
                    if (isMovie) {
                        // A missing ID is taken from the child's key. For example, a movie stored
                        // under key "123" with no streamID gets streamID "123" and type "movie".
                        entry.streamID = entry.streamID ?: node.key
                        entry.streamType = entry.streamType ?: "movie"
                    } else {
                        entry.seriesID = entry.seriesID ?: node.key
                        entry.streamType = entry.streamType ?: "series"
                    }
                    entries.add(entry)
                }
            }
            continueWatchingAdapter?.updateDataSet(entries)
        }
        // Replaces the shared favourite lists on every change with stub models that carry only the
        // ID taken from each child key.
        listen(userNode.child(AppConst.PARENT_PATH_FAV)) { fav ->
            AppConst.movieFavouritesList = ArrayList(fav.child(AppConst.CHILD_PATH_MOVIES).children.map {
                LiveStreamsDBModel().apply { streamId = it.key }
            })
            AppConst.seriesFavouritesList = ArrayList(fav.child(AppConst.CHILD_PATH_SERIES).children.map {
                // A key that is not a number is stored as seriesID 0 by parseIntZero.
                SeriesDBModel(seriesID = Common.parseIntZero(it.key))
            })
            // Makes the same empty-list call to the adapter that refreshLocks makes, after the
            // favourite lists change.
            continueWatchingAdapter?.notifyStreamIDs(ArrayList())
        }
    }

    /**
     * addValueEventListener returns the listener it was given, so the stored pair is exactly what
     * must be removed later. A cancelled listener is ignored, and the row keeps whatever it last
     * showed.
     */
    private fun listen(node: DatabaseReference, onData: (DataSnapshot) -> Unit) {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) = onData(snapshot)
            override fun onCancelled(error: DatabaseError) {}
        }
        firebaseListeners.add(node to node.addValueEventListener(listener))
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the page comes back to the front, since the PIN state may have changed on
        // another screen.
        refreshLocks()
    }

    /** The lock state of the rows follows the parental PIN, which may have changed meanwhile. */
    fun refreshLocks() {
        // Re-binds every slider item.
        sliderAdapter?.notifyDataSetChanged()
        continueWatchingAdapter?.notifyStreamIDs(ArrayList())
    }

    override fun onDestroyView() {
        // The listeners are removed before super, so no snapshot reaches adapters of a destroyed
        // view. Clearing the list lets a later onViewCreated register afresh.
        firebaseListeners.forEach { (node, listener) -> node.removeEventListener(listener) }
        firebaseListeners.clear()
        super.onDestroyView()
    }

    /**
     * The detail parts are joined with no separator, so callers must supply their own spacing. For
     * example, "Drama", " 2020" and " 2h" show as "Drama 2020 2h". An empty backdrop leaves the
     * previous image in place.
     */
    fun loadTopPicksMovieInfo(name: String, genre: String, releaseDate: String, time: String, backdrop: String) {
        tvTopPickName?.text = name
        tvTopPickDetails?.text = genre + releaseDate + time
        val backdropView = ivTopPickBackdrop ?: return
        if (backdrop.isNotEmpty()) {
            Coil.imageLoader(backdropView.context).enqueue(
                ImageRequest.Builder(backdropView.context).data(backdrop).target(backdropView).build()
            )
        }
    }

    /**
     * Scales the title at index to 1.1 and every other title back to 1 over 200 ms. Index 1
     * enlarges only the continue-watching title, and an index such as -1 resets both titles.
     */
    fun zoomInRowTitle(index: Int) {
        rowTitles.forEachIndexed { i, title ->
            val scale = if (i == index) 1.1f else 1f
            title.animate().scaleX(scale).scaleY(scale).setDuration(200).start()
        }
    }

    /** Shows the row (and moves focus to it) while it has entries; hides it otherwise. */
    fun showContinueWatching(show: Boolean) {
        // With show true but no adapter or 0 items, the row stays GONE and focus is not requested.
        val visible = show && (continueWatchingAdapter?.itemCount ?: 0) > 0
        continueWatchingSection?.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) rvContinueWatching?.requestFocus()
    }
}
