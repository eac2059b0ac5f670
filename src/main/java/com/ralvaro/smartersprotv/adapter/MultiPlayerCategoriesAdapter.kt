/*
 * Lists live-stream categories in a RecyclerView and sends a click on a row to whichever of three
 * host activities the context is. Binding marks a row as locked when its category ID is in
 * AppConst.adultCategoryIDList. A locked row opens CustomDialogAskParentalPin. Its save button
 * reads the stored password on an IO coroutine and calls loadCategory only when the four typed
 * characters match it. An unlocked row calls loadCategory directly. Focus listeners turn row text
 * and dialog button text white while focused and back to the theme's category text colour
 * otherwise.
 */
package com.ralvaro.smartersprotv.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.CatchUpActivity
import com.ralvaro.smartersprotv.activity.MultiScreenIJKActivity
import com.ralvaro.smartersprotv.activity.TVGuideCategoriesActivity
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.MyCustomEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The adapter reads filteredData by position and never changes it. A change to that list shows on
 * screen only after the caller notifies the adapter.
 */
class MultiPlayerCategoriesAdapter(private val context: Context?, private val filteredData: ArrayList<LiveStreamCategoryIdDBModel>, private val loginSharedPreferences: SharedPreferences?, private val lifecycleScope: LifecycleCoroutineScope) :
    RecyclerView.Adapter<MultiPlayerCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_live_categories_adapter_multiscreen, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    /**
     * Only the row at adapter position 1 is rebound, so its counter and lock state are recomputed.
     * Any exception from the notify call is swallowed.
     */
    fun notifyFavorites() {
        try {
            notifyItemChanged(1)
        } catch (e: Exception) {
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        try {
            var isCategoryLocked = "false"

            // Check if category is locked
            if (AppConst.adultCategoryIDList.isNotEmpty()) {
                // One entry is recorded per adult ID checked, and the loop stops at the first
                // match. For example, with IDs [A, B, C] and category B, the list becomes
                // ["unblock", "block"] and the row is locked.
                val isFound = ArrayList<String>()
                for (i in 0 until AppConst.adultCategoryIDList.size) {
                    val adultBlockModel = AppConst.adultCategoryIDList[i]
                    if (adultBlockModel?.categoryID == filteredData[pos].liveStreamCategoryID) {
                        isFound.add("block")
                        break
                    } else {
                        isFound.add("unblock")
                    }
                }
                if (isFound.contains("block")) {
                    isCategoryLocked = "true"
                    holder.lockIcon?.visibility = View.VISIBLE
                } else {
                    isCategoryLocked = "false"
                    holder.lockIcon?.visibility = View.GONE
                }
            } else {
                isCategoryLocked = "false"
                holder.lockIcon?.visibility = View.GONE
            }

            val categoryName = filteredData[pos].liveStreamCategoryName
            // A null or empty name clears the previous text in a recycled view.
            if (!categoryName.isNullOrEmpty()) {
                // Set category name in normal text
                holder.tv_cat_name?.text = categoryName
            } else {
                holder.tv_cat_name?.text = ""
            }

            var catCounters = ""
            // The category ID "-1" shows the current size of AppConst.liveFavouritesList rather
            // than the stored counter. For example, 7 favourites gives "7".
            if (filteredData[pos].liveStreamCategoryID.equals("-1")) {
                catCounters = AppConst.liveFavouritesList.size.toString()
            } else {
                catCounters = filteredData[pos].liveStreamCounter.toString()
            }
            holder.tv_cat_count?.text = catCounters

            // The lambda captures the lock state computed in this bind. A click with a null
            // context does nothing.
            holder.containerLiveCategory?.setOnClickListener {
                if (isCategoryLocked.equals("true")) {
                    context?.let { showPasswordDialog(holder, pos) }
                } else {
                    context?.let { loadCategory(holder, pos) }

                }
            }

            // The listener and the theme colours are applied on every bind, so a recycled row that
            // lost focus while off screen starts again in the unfocused colours.
            holder.containerLiveCategory?.onFocusChangeListener = OnFocusChangeAccountListener(holder)
            val color = Common.getColorAccordingToTheme(context, R.attr.colorCategoryText)
            holder.containerLiveCategory?.setBackgroundResource(R.drawable.selector_live_categories_multiscreen)
            holder.tv_cat_name?.setTextColor(color)
            holder.tv_cat_count?.setTextColor(color)

        } catch (e: Exception) {
        }
    }

    /**
     * Only MultiScreenIJKActivity, CatchUpActivity and TVGuideCategoriesActivity are handled. Any
     * other context makes a click a no-op.
     */
    private fun loadCategory(holder: ViewHolder, pos: Int) {
        when (context) {
            is MultiScreenIJKActivity -> {
                // This branch needs a non-null category ID. The `!!` throws here, outside the try
                // in onBindViewHolder.
                context.showChannelsPopup(filteredData[pos].liveStreamCategoryID!!)
            }

            is CatchUpActivity -> {
                context.showChannelsPopup(filteredData[pos].liveStreamCategoryID, filteredData[pos].liveStreamCategoryName)
            }

            is TVGuideCategoriesActivity -> {
                context.handleCategoryClick(filteredData[pos].liveStreamCategoryID, filteredData[pos].liveStreamCategoryName)
            }
        }
    }

    /**
     * The dialog is created only for the same three activity types that loadCategory handles. For
     * any other context, no dialog is shown and the category is not opened.
     */
    private fun showPasswordDialog(holder: ViewHolder, pos: Int) {
        val dialog = when (context) {
            is MultiScreenIJKActivity -> {
                CustomDialogAskParentalPin(context, pos, holder)
            }

            is CatchUpActivity -> {
                CustomDialogAskParentalPin(context, pos, holder)
            }

            is TVGuideCategoriesActivity -> {
                CustomDialogAskParentalPin(context, pos, holder)
            }

            else -> {
                null
            }
        }
        dialog?.show()
    }

    /**
     * `context!!` throws if the adapter was built with a null context. The arrow icon is tinted
     * white with SRC_IN only while the row is focused.
     */
    inner class OnFocusChangeAccountListener(private val holder: ViewHolder?) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {
                holder?.tv_cat_name?.setTextColor(ResourcesCompat.getColor(context!!.resources, R.color.white, null))
                holder?.tv_cat_count?.setTextColor(ResourcesCompat.getColor(context!!.resources, R.color.white, null))
                holder?.ivArrowIcon?.setColorFilter(
                    ResourcesCompat.getColor(context!!.resources, R.color.white, null),
                    PorterDuff.Mode.SRC_IN
                )

            } else {
                // setColorFilter(color) without a mode uses the platform default mode, not the
                // SRC_IN used for the focused state.
                val color = Common.getColorAccordingToTheme(context, R.attr.colorCategoryText)
                holder?.tv_cat_name?.setTextColor(color)
                holder?.tv_cat_count?.setTextColor(color)
                holder?.ivArrowIcon?.setColorFilter(
                    color
                )


            }
        }
    }

    /**
     * Each view is nullable because findViewById returns null when the layout lacks the ID. All
     * callers use safe calls.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tv_cat_name: TextView? = view.findViewById(R.id.tv_category_name)
        var tv_cat_count: TextView? = view.findViewById(R.id.tv_category_count)
        var containerLiveCategory: ConstraintLayout? = view.findViewById(R.id.cl_live_category)
        var lockIcon: ImageView? = view.findViewById(R.id.iv_lock_icon)
        var ivArrowIcon: ImageView? = view.findViewById(R.id.iv_arrow_icon_right)

    }

    /**
     * The dialog keeps the row's position and holder so that a correct PIN can call the adapter's
     * loadCategory for that row. It is inner, so it reads the adapter's loginSharedPreferences and
     * lifecycleScope.
     */
    inner class CustomDialogAskParentalPin(val c: Activity, private val position: Int, private val holder: ViewHolder) :
        Dialog(c) {
        lateinit var et1: MyCustomEditText
        lateinit var et2: MyCustomEditText
        lateinit var et3: MyCustomEditText
        lateinit var et4: MyCustomEditText
        lateinit var btnSave: LinearLayout
        lateinit var btnCancel: LinearLayout
        private var tvSave: TextView? = null
        private var tvCancel: TextView? = null

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_ask_parental_pin)
            et1 = findViewById(R.id.et1)
            et2 = findViewById(R.id.et2)
            et3 = findViewById(R.id.et3)
            et4 = findViewById(R.id.et4)
            btnSave = findViewById(R.id.btn_save)
            btnCancel = findViewById(R.id.btn_cancel)
            tvSave = findViewById(R.id.tv_save)
            tvCancel = findViewById(R.id.tv_cancel)
            // This refers to the dialog's own no-argument OnFocusChangeAccountListener, which
            // shadows the adapter's listener of the same name.
            btnSave.onFocusChangeListener = OnFocusChangeAccountListener()
            btnCancel.onFocusChangeListener = OnFocusChangeAccountListener()

            // Each field's listener keeps its own counter and flag. On the first back press it
            // only arms itself, and it moves focus forward when the field holds exactly one
            // character. The next back press that reaches the same listener dismisses the dialog.
            // callback clears the armed state.
            et1.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                var shouldCloseDialog = false
                override fun backPressed() {
                    if (backPress > 0 || shouldCloseDialog) {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    } else {
                        backPress++
                        shouldCloseDialog = true
                        et1.length().let { if (it == 1) et2.requestFocus() }
                    }
                }

                override fun callback() {
                    backPress = 0
                    shouldCloseDialog = false
                }
            })

            et2.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                var shouldCloseDialog = false
                override fun backPressed() {
                    if (backPress > 0 || shouldCloseDialog) {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    } else {
                        backPress++
                        shouldCloseDialog = true
                        et2.length().let { if (it == 1) et3.requestFocus() }
                    }
                }

                override fun callback() {
                    backPress = 0
                    shouldCloseDialog = false
                }
            })

            et3.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                var shouldCloseDialog = false
                override fun backPressed() {
                    if (backPress > 0 || shouldCloseDialog) {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    } else {
                        backPress++
                        shouldCloseDialog = true
                        et3.length().let { if (it == 1) et4.requestFocus() }
                    }
                }

                override fun callback() {
                    backPress = 0
                    shouldCloseDialog = false
                }
            })

            et4.setListener(object : MyCustomEditText.MyEditTextListener {
                var backPress = 0
                var shouldCloseDialog = false
                override fun backPressed() {
                    if (backPress > 0 || shouldCloseDialog) {
                        backPress = 0
                        shouldCloseDialog = false
                        dismiss()
                    } else {
                        backPress++
                        shouldCloseDialog = true
                        // The last field hands focus to the save button instead of another field.
                        et4.length().let { if (it == 1) btnSave.requestFocus() }
                    }
                }

                override fun callback() {
                    backPress = 0
                    shouldCloseDialog = false
                }
            })

            // Focus starts on the first digit so that input runs from et1 to et4.
            et1.requestFocus()

            btnSave.setOnClickListener {
                // Throws if the preferences were not supplied. A missing username becomes the
                // empty string, which must then equal the stored user detail.
                val username = loginSharedPreferences!!.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
                // A blank field stops the check before any database access.
                if (et1.text.toString().isEmpty() || et2.text.toString().isEmpty() || et3.text.toString().isEmpty() || et4.text.toString().isEmpty()) {
                    Common.showToast(c, c.getString(R.string.please_fill_all_fields))
                } else {
                    // The fields are concatenated in order, so "1", "2", "3", "4" gives "1234".
                    // Each field is non-empty here, so the PIN is never the empty string.
                    val enteredPin = et1.text.toString() + et2.text.toString() + et3.text.toString() + et4.text.toString()
                    // The coroutine starts on Main, so the toast, loadCategory and dismiss run on
                    // the UI thread. Only the password lookup moves to IO. The job is bound to the
                    // scope the adapter was given.
                    lifecycleScope.launch(Dispatchers.Main) {
                        var userPasswordDB = ""
                        withContext(Dispatchers.IO) {
                            try {
                                val allPasswords = Common.liveStreamDBHandler?.getAllPassword(Common.getUserID(c))
                                // Every entry is scanned, and a later matching entry with a
                                // non-empty password overwrites an earlier one, so the last match
                                // wins.
                                for (passwordEntry in allPasswords!!) {
                                    val userDetail = passwordEntry.userDetail
                                    if (userDetail == username) {
                                        if (passwordEntry.userPassword.isNotEmpty()) {
                                            userPasswordDB = passwordEntry.userPassword
                                        }
                                    }
                                }
                            } catch (_: Exception) {

                            }
                        }
                        // If the handler is null, the lookup throws, or no entry matches,
                        // userPasswordDB stays empty. Because the entered PIN is never empty,
                        // these cases always end in the incorrect-PIN toast.
                        if (enteredPin.equals(userPasswordDB)) {
                            // The category opens before the dialog closes. A wrong PIN leaves the
                            // dialog open for another try.
                            loadCategory(holder, position)
                            dismiss()
                        } else {
                            Common.showToast(c, c.getString(R.string.incorrect_pin))
                        }
                    }

                }
            }

            btnCancel.setOnClickListener {
                dismiss()
            }
        }

        /**
         * Buttons are told apart by their view tag, not by ID. A view with any other tag is
         * ignored.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    if (hasFocus) {
                        when (v?.tag) {
                            "btn_save" -> {
                                // Here `context` resolves to the dialog's own context, which is
                                // non-null. The adapter's nullable field is not used, so no `!!`
                                // is needed.
                                tvSave?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                            }
                            "btn_cancel" -> {
                                tvCancel?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))

                            }
                            else -> return
                        }

                    } else {
                        // Exceptions in this listener are swallowed, so a failed colour lookup
                        // leaves the button text unchanged.
                        val color = Common.getColorAccordingToTheme(context, R.attr.colorCategoryText)

                        when (v?.tag) {
                            "btn_save" -> {
                                tvSave?.setTextColor(color)

                            }
                            "btn_cancel" -> {
                                tvCancel?.setTextColor(color)
                            }
                            else -> return
                        }
                    }
                } catch (_: Exception) {

                }
            }
        }

    }

}
