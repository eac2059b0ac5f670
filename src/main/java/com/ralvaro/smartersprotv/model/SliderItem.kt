package com.ralvaro.smartersprotv.model

/**
 * One image of the login screen's slider.
 */
class SliderItem(var imageUrl: String?)
