/*
 * Context helpers that convert between dp and pixels using the display density, and read a raw
 * resource as text.
 */
package ru.valvoro.extensions

import android.content.Context
import androidx.annotation.RawRes

internal fun Context.dp2Px(dp: Int): Float {
    // At density 2.0, 10 dp gives 20.0 px.
    return dp * resources.displayMetrics.density
}

internal fun Context.px2Dp(px: Int): Float {
    return px / resources.displayMetrics.density
}

internal fun Context.readRaw(@RawRes resourceId:Int) : String{
    // use closes the reader even if reading throws.
    return resources.openRawResource(resourceId).bufferedReader().use { it.readText() }
}
