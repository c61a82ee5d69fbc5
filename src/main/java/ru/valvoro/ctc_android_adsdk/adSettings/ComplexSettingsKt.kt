@file:JvmName("ComplexSettingsKt")

package ru.valvoro.ctc_android_adsdk.adSettings

import android.content.Context
import ru.valvoro.models.RollType

/**
 * A no-op callback for ad loading results, for callers that need a non-null listener but ignore
 * the outcome.
 */
public fun Context.defaultAdLoadingCallback(): (RollType, Int, String) -> Unit = { _, _, _ -> }
