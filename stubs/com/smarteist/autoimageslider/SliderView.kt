// Stand-in for the image slider widget (com.smarteist:autoimageslider), which no registry here
// serves: shows one page of its adapter at a time and, when auto cycling, moves to the next page
// every scrollTimeInSec seconds. Only the members this project calls.
package com.smarteist.autoimageslider

import android.content.Context
import android.graphics.Outline
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType

class SliderView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val handler = Handler(Looper.getMainLooper())
    private var adapter: SliderViewAdapter<*>? = null
    var scrollTimeInSec = 2
    var isAutoCycle = false
    private var currentPagePosition = 0
    val roundCornerUtil = RoundCornerUtil()

    private val cycle = object : Runnable {
        override fun run() {
            if (isAutoCycle) showPage(currentPagePosition + 1)
            handler.postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    inner class RoundCornerUtil {
        fun setRoundedCorners(radius: Int) {
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
                }
            }
            clipToOutline = true
        }
    }

    /** Pages always fill the slider, so its size never depends on them. */
    fun setHasFixedSize(hasFixedSize: Boolean) {}

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter = adapter
        showPage(0)
    }

    /** This stand-in draws no page indicator. */
    fun setIndicatorAnimation(type: IndicatorAnimationType) {}

    /** This stand-in switches pages without a transition. */
    fun setSliderTransformAnimation(animation: SliderAnimations) {}

    fun startAutoScroll() {
        handler.removeCallbacks(cycle)
        handler.postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    private fun showPage(position: Int) {
        val adapter = adapter ?: return
        if (adapter.getCount() == 0) return
        currentPagePosition = position % adapter.getCount()
        removeAllViews()
        addView(adapter.createPage(this, currentPagePosition), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(cycle)
        super.onDetachedFromWindow()
    }
}
