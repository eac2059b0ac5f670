/*
 * Binds each entry of settingsData to a tile. A MultiUserDBModel tile shows the user's name, and
 * any other entry shows the "add user" text. A click on a user passes it to the hosting
 * SwitchPlaylist's login, while the other tile opens LoginActivity. A long click goes to
 * OnUserLongClickListener, and popmenu deletes the user's data and removes its tile from the list.
 */
package com.ralvaro.smartersprotv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.SwitchPlaylist
import com.ralvaro.smartersprotv.model.MultiUserDBModel
import com.ralvaro.smartersprotv.utils.AppConst

/**
 * The saved users, then an "add user" tile that opens the login form.
 */
class MultiUserAdapter(val context: Context, val settingsData: ArrayList<Any>) :
    RecyclerView.Adapter<MultiUserAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvProfileName: TextView = view.findViewById(R.id.tv_profile_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_multi_user_item, parent, false))

    override fun getItemCount() = settingsData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any entry that isn't a MultiUserDBModel, such as the trailing string, gives null and is
        // treated as the add tile.
        val user = settingsData[position] as? MultiUserDBModel
        holder.tvProfileName.text = user?.name ?: context.getString(R.string.add_user)
        holder.itemView.setOnClickListener {
            // A user tile click needs the context to be a SwitchPlaylist.
            if (user != null) (context as SwitchPlaylist).login(user)
            else context.startActivity(Intent(context, LoginActivity::class.java))
        }
        // The position is captured at bind time, so it must be refreshed after removals.
        holder.itemView.setOnLongClickListener(OnUserLongClickListener(holder, this, position))
    }

    /** The long-click menu of a saved user: delete removes its data everywhere and its tile. */
    fun popmenu(holder: ViewHolder, position: Int, name: String?, userID: Int, view: View, username: String?, password: String?, serverUrl: String?) {
        PopupMenu(context, view).apply {
            menu.add(R.string.delete)
            // Any click on the menu deletes, since Delete is its only item.
            setOnMenuItemClickListener {
                deleteUserData(userID, AppConst.TYPE_API)
                settingsData.removeAt(position)
                notifyItemRemoved(position)
                // Later tiles rebind so their listeners capture new positions; e.g. removing index
                // 1 of 4 leaves 3 entries and rebinds 2 items from position 1.
                notifyItemRangeChanged(position, settingsData.size - position)
                true
            }
            show()
        }
    }
}
