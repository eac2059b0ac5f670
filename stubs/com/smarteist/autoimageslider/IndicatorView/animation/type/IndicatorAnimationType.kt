// Stand-in for the image slider widget: see SliderView.kt.
package com.smarteist.autoimageslider.IndicatorView.animation.type

/**
 * Only WORM here, while the library's enum has more types.
 */
enum class IndicatorAnimationType { WORM }
