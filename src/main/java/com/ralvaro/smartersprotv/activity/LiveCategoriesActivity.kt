/*
 * Builds the category list once in onCreate: a favourites entry with id "-1" and count 0, followed
 * by the database categories with their counts, shown through MultiPlayerCategoriesAdapter.
 * AppConst.liveFavouritesList is loaded at the same time and reused whenever the favourites entry
 * is chosen. The three subclasses differ only in the name of the public method that calls
 * showChannels.
 */
package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.MultiPlayerCategoriesAdapter
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * Lists the user's live categories (favourites first, id "-1") and, for the chosen one, its
 * channels. The multi-screen, catch-up and TV guide screens are this list.
 */
open class LiveCategoriesActivity : BaseActivity() {
    private val categories = ArrayList<LiveStreamCategoryIdDBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_categories)
        // Uses the activity's own title, so each subclass shows its own label.
        findViewById<TextView>(R.id.tv_screen_title).text = title
        AppConst.liveFavouritesList = Common.liveStreamDBHandler.getFavouriteLiveStreams()
        categories.add(LiveStreamCategoryIdDBModel("-1", getString(R.string.favourites), 0))
        categories.addAll(Common.liveStreamDBHandler.getLiveCategoriesWithCount())
        findViewById<RecyclerView>(R.id.rv_categories).apply {
            layoutManager = LinearLayoutManager(this@LiveCategoriesActivity)
            adapter = MultiPlayerCategoriesAdapter(this@LiveCategoriesActivity, categories, Common.getLoginPreferences(this@LiveCategoriesActivity), lifecycleScope)
        }
    }

    /**
     * For "-1" it lists the favourites loaded in onCreate, so favourites changed later show only
     * after the screen is recreated. Any other ID is read from the database on each call.
     */
    protected fun showChannels(categoryID: String?, categoryName: String?) {
        val channels = if (categoryID == "-1") AppConst.liveFavouritesList else Common.liveStreamDBHandler.getLiveStreamsOfCategory(categoryID)
        // A null name is looked up among the loaded categories by ID; MultiScreenIJKActivity, for
        // example, always passes null.
        findViewById<TextView>(R.id.tv_channels_title).text =
            categoryName ?: categories.firstOrNull { it.liveStreamCategoryID == categoryID }?.liveStreamCategoryName
        // Channels are listed by name only, one text row each.
        findViewById<ListView>(R.id.lv_channels).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, channels.map { it.name })
    }
}

class MultiScreenIJKActivity : LiveCategoriesActivity() {
    /**
     * Passes no name, so the title comes from the loaded categories.
     */
    fun showChannelsPopup(categoryID: String) = showChannels(categoryID, null)
}

class CatchUpActivity : LiveCategoriesActivity() {
    fun showChannelsPopup(categoryID: String?, categoryName: String?) = showChannels(categoryID, categoryName)
}

class TVGuideCategoriesActivity : LiveCategoriesActivity() {
    fun handleCategoryClick(categoryID: String?, categoryName: String?) = showChannels(categoryID, categoryName)
}
