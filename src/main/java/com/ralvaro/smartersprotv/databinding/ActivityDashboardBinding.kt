/*
 * Inflates activity_dashboard without a parent and looks up its ViewPager2 once. Both go to a
 * private constructor, so inflate is the only way to get a binding.
 */
package com.ralvaro.smartersprotv.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ralvaro.smartersprotv.R

/** Binding of activity_dashboard, written by hand. */
class ActivityDashboardBinding private constructor(val root: View, val viewPager2: ViewPager2) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityDashboardBinding {
            val root = inflater.inflate(R.layout.activity_dashboard, null, false)
            return ActivityDashboardBinding(root, root.findViewById(R.id.viewPager2))
        }
    }
}
