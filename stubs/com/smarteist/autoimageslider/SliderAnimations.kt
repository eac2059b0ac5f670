// Stand-in for the image slider widget: see SliderView.kt.
package com.smarteist.autoimageslider

/**
 * Only SIMPLETRANSFORMATION here, while the library offers more animations.
 */
enum class SliderAnimations { SIMPLETRANSFORMATION }
