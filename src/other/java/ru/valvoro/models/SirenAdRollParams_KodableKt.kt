@file:JvmName("SirenAdRollParams_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * Lets callers reach the decoder as SirenAdRollParams::class.kodable.
 */
val KClass<SirenAdRollParams>.kodable: IKodable<SirenAdRollParams> @JvmName("SirenAdRollParams_Kodable_kodable") get() = SirenAdRollParams_Kodable
