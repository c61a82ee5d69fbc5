package ru.valvoro.ctc_android_adsdk.view

import android.os.Build
import android.text.Html

internal fun String.decodeHtmlEntities(): String {
    // API 24 added the flags overload; older releases only have the one-argument form.
    return if (Build.VERSION.SDK_INT >= 24) {
        Html.fromHtml(this, 0).toString()
    } else {
        Html.fromHtml(this).toString()
    }
}
