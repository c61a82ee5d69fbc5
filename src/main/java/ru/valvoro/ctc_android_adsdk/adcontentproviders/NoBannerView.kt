/*
 * Abstract Android View that also implements AdView; subclasses supply those members.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import android.view.View
import ru.valvoro.interfaces.AdView

abstract class NoBannerView(context: Context?): View(context), AdView
