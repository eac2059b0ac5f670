/*
 * Feeds an auto image slider. The slider asks getCount for the number of pages, creates a bare
 * center-cropped ImageView for each page, and on bind queues a Coil request that loads that item's
 * image URL into the view.
 */
package com.ralvaro.smartersprotv.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.model.SliderItem
import com.smarteist.autoimageslider.SliderViewAdapter

/**
 * The login screen's slider: one image per item.
 */
class SliderAdapterExample(private val context: Context, private val sliderItems: ArrayList<SliderItem>) :
    SliderViewAdapter<SliderAdapterExample.SliderAdapterVH>() {

    /**
     * The holder's root view is the ImageView itself; no layout is inflated.
     */
    class SliderAdapterVH(val imageView: ImageView) : SliderViewAdapter.ViewHolder(imageView)

    override fun getCount(): Int = sliderItems.size

    override fun onCreateViewHolder(parent: ViewGroup): SliderAdapterVH =
        SliderAdapterVH(ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP })

    override fun onBindViewHolder(viewHolder: SliderAdapterVH, position: Int) {
        // The request is queued, so the image arrives later. The same drawable is shown while
        // loading, on error and when imageUrl is null.
        Coil.imageLoader(context).enqueue(
            ImageRequest.Builder(context).data(sliderItems[position].imageUrl).target(viewHolder.imageView)
                .placeholder(R.drawable.bg_poster_loading_failed).error(R.drawable.bg_poster_loading_failed)
                .fallback(R.drawable.bg_poster_loading_failed).build()
        )
    }
}
