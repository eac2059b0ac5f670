/*
 * Binds a list of recent movie and series entries to slider cards that show a backdrop, name,
 * description and rating. A click opens the movie or series info screen directly, or first through
 * a four-field parental PIN dialog when the entry's category is in AppConst.adultCategoryIDList.
 * onBindViewHolder works out the blocked state for each row, loads the backdrop with Coil, and
 * attaches the click and focus listeners. proceedToInfoActivity writes shared AppConst and Common
 * state before it starts the activity. The PIN dialog reads the stored PIN on the IO dispatcher
 * inside lifecycleScope. On focus, the card scales up and a colour taken from its backdrop is
 * animated onto posterBGColorPalleteView.
 */
package com.ralvaro.smartersprotv.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.MoviesInfoActivity
import com.ralvaro.smartersprotv.activity.SeriesInfoActivity
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.MyCustomEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The PIN path casts context to DashboardTVActivity, both when building the dialog and when
 * reading sharedPrefs, so another Context type throws ClassCastException when a blocked item is
 * clicked. posterBGColorPalleteView is one view shared by every card, and each focused card
 * recolours it.
 */
class MoviesSliderAdapter(
    val context: Context, val sliderImages: ArrayList<RecentMoviesInfoModel>,
    val posterBGColorPalleteView: View, val type: String,
    private val liveStreamDBHandler: LiveStreamDBHandler?, private val lifecycleScope: LifecycleCoroutineScope)

    : RecyclerView.Adapter<MoviesSliderAdapter.ViewHolder>() {
    /**
     * Schedules the delayed backdrop read and Palette extraction. Every focus change clears it, so
     * a job queued by a card that lost focus never runs.
     */
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())
    /**
     * Schedules the colour animation posted once Palette returns. It is cleared together with
     * handlerGetBitmap, so only the latest focused card's colour is applied.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Shared by all four PIN fields and by every dialog this adapter opens. The first back press
     * in any field arms it, and the next back press in any field dismisses the dialog and resets
     * it.
     */
    private var shouldCloseDialog = false

    /**
     * shadowTop and lockIcon are nullable and only used through ?., so a layout without them still
     * binds without error.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieDesc: TextView = itemView.findViewById(R.id.tv_movie_desc)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var lockIcon: ImageView? = itemView.findViewById(R.id.iv_lock_icon)
    }

    override fun getItemCount(): Int {
        return sliderImages.size
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // Captured by this bind's click listener, so the lock decision is fixed until the row is
        // bound again.
        var blocked = false
        // Example: with adult categories [5, 9] and an item in category 9, the loop adds "unblock"
        // and then "block" and stops, so the lock is shown. Every branch sets both views
        // explicitly because recycled holders keep whatever visibility the previous row left.
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            val checkBlockList: ArrayList<String?> = ArrayList()
            for (i in 0 until AppConst.adultCategoryIDList.size) {
                if (AppConst.adultCategoryIDList[i]?.categoryID == sliderImages[position].categoryID) {
                    checkBlockList.add("block")
                    break
                } else {
                    checkBlockList.add("unblock")
                }
            }
            if (checkBlockList.contains("block")) {
                holder.shadowTop?.visibility = View.VISIBLE
                holder.lockIcon?.visibility = View.VISIBLE
                blocked = true
            } else {
                holder.shadowTop?.visibility = View.GONE
                holder.lockIcon?.visibility = View.GONE
                blocked = false
            }
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.lockIcon?.visibility = View.GONE
            blocked = false
        }

        // stream id
        var streamID = 0
        // If streamID is null, the !! throws and the empty catch leaves streamID at 0, which is
        // then passed on to the dialog and info paths.
        try {
            streamID = Common.parseIntZero(sliderImages[position].streamID!!)
        } catch (e: Exception) {
        }

        val imageUrl = sliderImages[position].backdropPath
        holder.tvMovieName.text = sliderImages[position].name
        holder.tvMovieDesc.text = sliderImages[position].description
        try {
            val rating: String? = sliderImages[position].rating
            // Example: "7" is shown as "7.0" and "7.5" is shown unchanged. A null, empty or "0"
            // rating hides the view instead.
            if (rating != null && !rating.equals("") && rating != "0") {
                if (rating.length == 1) {
                    holder.tvRating.text = sliderImages[position].rating + ".0"
                } else {
                    holder.tvRating.text = sliderImages[position].rating
                }
                holder.tvRating.visibility = View.VISIBLE
            } else {
                holder.tvRating.visibility = View.GONE
            }

        } catch (e: Exception) {
        }
        try {
            // The placeholder replaces the recycled row's old image while this one loads. The same
            // drawable also stands in when the load fails or the URL is null.
            var requestBuilder: ImageRequest.Builder = ImageRequest.Builder(holder.iv_playlist_icon.context).data(imageUrl)
                .target(holder.iv_playlist_icon)
            requestBuilder.placeholder(R.drawable.bg_poster_loading_failed)
            requestBuilder.error(R.drawable.bg_poster_loading_failed)
            requestBuilder.fallback(R.drawable.bg_poster_loading_failed)
            requestBuilder.scale(Scale.FILL)
            requestBuilder.crossfade(750)
            // Software bitmaps are needed here because the focus listener renders this ImageView
            // into its drawing cache for Palette.
            requestBuilder.allowHardware(false)
            requestBuilder.crossfade(true)

            requestBuilder.listener(
                object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        super.onError(request, result)
                    }

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        super.onSuccess(request, result)
                    }
                }
            )
            // enqueue is asynchronous. The focus listener's 300 ms delay gives the image time to
            // arrive before it is sampled.
            Coil.imageLoader(holder.iv_playlist_icon.context).enqueue(requestBuilder.build())

        } catch (_: Exception) {
        }

        // A click on the outer card either opens the info screen or asks for the PIN first,
        // depending on the blocked flag computed above.
        holder.rlOuter.setOnClickListener {
            if (!blocked) {
                proceedToInfoActivity(position, streamID, sliderImages[position].type)
            } else {
                showPasswordDialog(position, streamID, sliderImages[position].type)
            }

        }

        // A new listener is set on every bind, so it always refers to this holder's views. Index 0
        // is passed for every row, so zoomInCategoriesTitle always receives 0 from this adapter.
        holder.rlOuter.setOnFocusChangeListener(OnFocusChangeAccountListener(holder, 0, 0))
    }

    /**
     * Only "vod", "movie" and "movies" are treated as movies. Any other type, including null,
     * takes the series branch.
     */
    private fun proceedToInfoActivity(position: Int, streamID: Int, streamType: String?) {

        if (streamType == "vod" || streamType == "movie" || streamType == "movies") {
            // These AppConst values record where the screen was opened from and which index and
            // category to refresh. They must be set before startActivity. categoryID!! throws if
            // the item has no category.
            AppConst.moviesCalledFrom = "slider"
            AppConst.moviesFragmentResumedFrom = ""
            AppConst.moviesClickedIndex = position
            AppConst.moviesCategoryIDToNotify = sliderImages[position].categoryID!!
            var liveStreamsDBModel = LiveStreamsDBModel();

            liveStreamsDBModel.name = sliderImages[position].name
            liveStreamsDBModel.streamIcon = sliderImages[position].cover
            liveStreamsDBModel.streamId = sliderImages[position].streamID
            liveStreamsDBModel.streamType = sliderImages[position].type
            liveStreamsDBModel.contaiinerExtension = sliderImages[position].containerExtension
            liveStreamsDBModel.categoryId = sliderImages[position].categoryID
            liveStreamsDBModel.num = sliderImages[position].num.toString()
            liveStreamsDBModel.url = sliderImages[position].url
            liveStreamsDBModel.ratingFromTen = sliderImages[position].rating

            // Replaces the shared list with a one-element list built from this item, alongside the
            // extras in the intent.
            Common.vodList = arrayListOf(liveStreamsDBModel)

            context.startActivity(
                Intent(context, MoviesInfoActivity::class.java)
                    .putExtra("calledFrom", "moviesSlider")
                    .putExtra("cover", sliderImages[position].cover)
                    .putExtra("title", sliderImages[position].name)
                    .putExtra("streamID", sliderImages[position].streamID)
                    .putExtra("streamType", sliderImages[position].type)
                    .putExtra("containerExtension", sliderImages[position].containerExtension)
                    .putExtra("categoryID", sliderImages[position].categoryID)
                    .putExtra("num", sliderImages[position].num.toString())
                    .putExtra("url", sliderImages[position].url)
                    .putExtra("indexPosition", position)
                    .putExtra("movieRating", sliderImages[position].rating)
            )
        } else {
            // Series entries fill in the same AppConst fields on the series side and pass the full
            // descriptive metadata as extras. streamID is sent as the "seriesID" string.
            AppConst.seriesCalledFrom = "slider"
            AppConst.seriesFragmentResumedFrom = ""
            AppConst.seriesClickedIndex = position
            AppConst.seriesCategoryIDToNotify = sliderImages[position].categoryID!!


            context.startActivity(
                Intent(context, SeriesInfoActivity::class.java)
                    .putExtra("calledFrom", "seriesSlider")
                    .putExtra("num", sliderImages[position].num.toString())
                    .putExtra("name", sliderImages[position].name)
                    .putExtra("streamType", sliderImages[position].type)
                    .putExtra(
                        "seriesID",
                        sliderImages[position].streamID.toString()
                    )
                    .putExtra("cover", sliderImages[position].cover)
                    .putExtra("plot", sliderImages[position].description)
                    .putExtra("cast", sliderImages[position].cast)
                    .putExtra("director", sliderImages[position].director)
                    .putExtra("genre", sliderImages[position].genre)
                    .putExtra("releaseDate", sliderImages[position].releaseDate)
                    .putExtra("lastModified", sliderImages[position].lastModified)
                    .putExtra("rating", sliderImages[position].rating)
                    .putExtra("categoryID", sliderImages[position].categoryID)
                    .putExtra("youtubeTrailer", sliderImages[position].youtubeTrailer)
                    .putExtra("backdrop", sliderImages[position].backdropPath)
                    .putExtra("position", sliderImages[position].toString())
            )

        }
    }


    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.movies_slider, parent, false)
        return ViewHolder(itemView)
    }


    /**
     * streamID and type are passed through so that a correct PIN continues into
     * proceedToInfoActivity with the same arguments a direct click would use.
     */
    private fun showPasswordDialog(position: Int, streamID: Int, type: String?) {
        val parentalPinDialog = CustomDialogAskParentalPin(context as DashboardTVActivity, position, streamID, type)
        parentalPinDialog.show()
    }

    /**
     * Its fields are lateinit and are set in onCreate, so they are only usable after show() has
     * created the dialog.
     */
    inner class CustomDialogAskParentalPin(
        private val activity: Activity, private val position: Int?, private val streamID: Int, private val type: String?
    ) : Dialog(activity) {
        lateinit var btnCancel: LinearLayout
        lateinit var et1: MyCustomEditText
        lateinit var et2: MyCustomEditText
        lateinit var et3: MyCustomEditText
        lateinit var et4: MyCustomEditText
        lateinit var btnSave: LinearLayout

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_ask_parental_pin)
            et1 = findViewById(R.id.et1)
            et2 = findViewById(R.id.et2)
            et3 = findViewById(R.id.et3)
            et4 = findViewById(R.id.et4)
            btnSave = findViewById(R.id.btn_save)
            btnCancel = findViewById(R.id.btn_cancel)

            // Example: one back press in et1 moves backPress to 1 and sets shouldCloseDialog. A
            // second back press in et1, or in any other field, finds the flag set and dismisses
            // the dialog.
            et1.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                override fun backPressed() {
                    if (backPress <= 0 && !shouldCloseDialog) {
                        backPress++
                        shouldCloseDialog = true
                    } else {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    }
                }

                // Once the field holds one character, focus jumps to the Save button.
                override fun callback() {
                    if (et1.text.toString().length == 1) {
                        btnSave.requestFocus()
                    }
                }
            })
            // Same two-press back handling and single-character jump to Save as et1.
            et2.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                override fun backPressed() {
                    if (backPress <= 0 && !shouldCloseDialog) {
                        backPress++
                        shouldCloseDialog = true
                    } else {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    }
                }

                override fun callback() {

                    if (et2.text.toString().length == 1) {
                        btnSave.requestFocus()
                    }
                }
            })
            // Same two-press back handling and single-character jump to Save as et1.
            et3.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                override fun backPressed() {
                    if (backPress <= 0 && !shouldCloseDialog) {
                        backPress++
                        shouldCloseDialog = true
                    } else {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    }
                }

                override fun callback() {
                    if (et3.text.toString().length == 1) {
                        btnSave.requestFocus()
                    }
                }
            })
            // Same two-press back handling and single-character jump to Save as et1.
            et4.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                override fun backPressed() {
                    if (backPress <= 0 && !shouldCloseDialog) {
                        backPress++
                        shouldCloseDialog = true
                    } else {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    }
                }

                override fun callback() {
                    if (et4.text.toString().length == 1) {
                        btnSave.requestFocus()
                    }
                }
            })

            // The first field starts focused, so the user can type with the remote straight away.
            et1.requestFocus()

            btnSave.setOnClickListener {
                // The username saved at login selects which stored PIN entry applies. The !!
                // throws if sharedPrefs is null.
                val sharedPrefs: SharedPreferences? = (activity as DashboardTVActivity).sharedPrefs
                val userName = sharedPrefs?.getString(
                    AppConst.LOGIN_PREF_USERNAME,
                    ""
                )!!
                // Every field must be non-empty. This also means the typed PIN can never be an
                // empty string.
                if (et1.text.toString().isEmpty() || et2.text.toString().isEmpty() || et3.text.toString().isEmpty()
                    || et4.text.toString().isEmpty()
                ) {
                    Common.showToast(
                        activity,
                        activity.getString(R.string.please_fill_all_fields)
                    )
                } else {
                    // Example: fields "1", "2", "3", "4" give "1234", which is compared as text.
                    val password = "" + et1.text + et2.text + et3.text + et4.text

                    // Runs on Main so the toast, dismiss and startActivity calls happen on the UI
                    // thread. Only the database read moves to IO.
                    lifecycleScope.launch(Dispatchers.Main) {
                        var passwordFromDB = ""

                        // Look up the stored PIN of the logged-in user off the main thread
                        withContext(Dispatchers.IO) {
                            try {
                                // If a non-empty password exists for the matching username, it is
                                // kept, and a later match overwrites an earlier one. A null
                                // handler or a failing query is swallowed and leaves
                                // passwordFromDB empty.
                                for (passwordEntry in liveStreamDBHandler?.getAllPassword(Common.getUserID(activity))!!) {
                                    val username = passwordEntry.userDetail
                                    if (username.equals(userName)) {
                                        val pass = passwordEntry.userPassword
                                        if (pass.isNotEmpty()) {
                                            passwordFromDB = pass
                                        }
                                    }
                                }

                            } catch (_: Exception) {
                            }
                        }

                        // An empty passwordFromDB never matches, because the typed PIN is always
                        // at least four characters.
                        if (password == passwordFromDB) {
                            // The info screen is started before the dialog is dismissed.
                            proceedToInfoActivity(position!!, streamID, type)
                            dismiss()
                        } else {
                            Common.showToast(
                                activity,
                                activity.getString(R.string.incorrect_pin)
                            )
                        }
                    }
                }
            }

            btnCancel.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Holds the holder's views so each focus change animates the card it was created for.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val index: Int,
        private val positionItems: Int
    ) :
        View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter

        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        /**
         * Focus change on a card.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // Drops any pending Palette or colour job from the card that lost focus, so a
                // slower earlier job cannot overwrite the newly focused card's colour.
                handler.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }


            if (hasFocus) {
                // The focused card grows to 105% on both axes over 300 ms.
                performScaleXAnimation(1.05f)
                performScaleYAnimation(1.05f)

                // Only a DashboardTVActivity host is told to zoom its category title.
                if (context is DashboardTVActivity) {
                    context.zoomInCategoriesTitle(index)
                }

                // Fade the poster background towards a colour picked from the focused backdrop
                handlerGetBitmap.postDelayed({
                    // Renders the ImageView into a software bitmap. The Coil request disables
                    // hardware bitmaps so this read works.
                    iv_playlist_icon.isDrawingCacheEnabled = true
                    val bitmap = iv_playlist_icon.drawingCache
                    try {
                        // Timing: the bitmap is read 300 ms after focus, Palette computes
                        // asynchronously, and the colour fade starts 200 ms after the palette is
                        // ready and runs for 1000 ms.
                        Palette.from(bitmap)
                            .generate { palette ->
                                handler.postDelayed({
                                    try {
                                        // Starts from the view's current solid colour. If the
                                        // background is not a ColorDrawable it falls back to 0, so
                                        // the fade starts from transparent.
                                        val from =
                                            (posterBGColorPalleteView.background as? ColorDrawable)?.color ?: 0
                                        // getDominantColor returns the default 1 when the palette
                                        // has no dominant swatch. Any failure here is swallowed
                                        // and leaves the background unchanged.
                                        val animator = ObjectAnimator
                                            .ofObject(
                                                posterBGColorPalleteView,
                                                "backgroundColor",
                                                ArgbEvaluator(),
                                                from,
                                                palette!!.getDominantColor(1)
                                            )
                                        animator.duration = 1000
                                        animator.start()
                                    } catch (_: Exception) {
                                    }
                                }, 200)
                            }
                    } catch (_: Exception) {
                    }
                }, 300)
            } else {
                // Losing focus animates the card back to normal size. No colour change is
                // scheduled on this path.
                performScaleXAnimation(1.00f)
                performScaleYAnimation(1.00f)
            }
        }


        /**
         * With only an end value, ObjectAnimator starts from the view's current scaleX. A focus
         * change during a running animation therefore continues from the in-between size.
         */
        private fun performScaleXAnimation(scaleXEnd: Float) {

            val animator = ObjectAnimator.ofFloat(
                view, "scaleX", scaleXEnd
            )
            animator.duration = 300
            animator.start()

        }

        /**
         * Same as the X animation but on scaleY. Both are started together, so the card scales
         * evenly.
         */
        private fun performScaleYAnimation(scaleYEnd: Float) {

            val animator = ObjectAnimator.ofFloat(
                view, "scaleY", scaleYEnd
            )
            animator.duration = 300
            animator.start()

        }

        private fun performScaleXAnimationShadow(scaleXEnd: Float) {
        }

        private fun performScaleYAnimationShadow(scaleXEnd: Float) {
        }

        private fun performAlphaAnimation(alphaEnd: Boolean) {

            if (alphaEnd) {
                val animator = ObjectAnimator.ofFloat(
                    view, "alpha", if (alphaEnd) 0.6F else 0.5F
                )
                animator.duration = 200
                animator.start()
            }

        }

    }

}
