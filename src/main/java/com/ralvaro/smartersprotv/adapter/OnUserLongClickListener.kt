/*
 * Handles a long press on a profile row of the multi-user list. For any row other than the
 * add-user tile, it looks up the stored user's ID, makes that user current, and opens the
 * adapter's popup menu for the profile.
 */
package com.ralvaro.smartersprotv.adapter

import android.view.View
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.model.MultiUserDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

class OnUserLongClickListener(
    private val holder: MultiUserAdapter.ViewHolder,
    private val adapter: MultiUserAdapter,
    private val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // Rows are told apart by their shown label, compared against the localized add-user
        // string.
        if (holder.tvProfileName.text != adapter.context.resources.getString(R.string.add_user)) {
            val model = adapter.settingsData[position] as MultiUserDBModel
            // Throws if the handler is null or the lookup yields null.
            val user_id: Int = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                model.name,
                model.username,
                model.password,
                model.magportal,
                AppConst.TYPE_API,
                model.magportal2
            )!!
            Common.setUserID(user_id, adapter.context)
            val text = model.name
            adapter.popmenu(holder, position, text, user_id, v!!, model.username, model.password, model.magportal)
        }
        // Returns true even for the add-user tile, so the long press always counts as consumed.
        return true
    }

}
