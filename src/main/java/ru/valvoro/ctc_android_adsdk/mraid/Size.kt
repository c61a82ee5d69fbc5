/*
 * Pairs an integer width and height, compared by value as a data class.
 */
package ru.valvoro.ctc_android_adsdk.mraid

data class Size(val width: Int, val height: Int)
