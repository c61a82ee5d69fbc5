@file:JvmName("SirenAdItem_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * Lets callers reach the decoder as SirenAdItem::class.kodable.
 */
val KClass<SirenAdItem>.kodable: IKodable<SirenAdItem> @JvmName("SirenAdItem_Kodable_kodable") get() = SirenAdItem_Kodable
