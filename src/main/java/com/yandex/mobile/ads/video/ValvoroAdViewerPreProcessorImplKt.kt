@file:JvmName("ValvoroAdViewerPreProcessorImplKt")

package com.yandex.mobile.ads.video

import android.net.Uri

/**
 * The query parameters of a URL, name to value; a name given twice keeps its first value.
 */
fun String.parseParams(): Map<String, String> {
    val uri = Uri.parse(this)
    return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
}
