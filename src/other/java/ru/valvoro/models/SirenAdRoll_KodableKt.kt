@file:JvmName("SirenAdRoll_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * Lets callers reach the decoder as SirenAdRoll::class.kodable.
 */
val KClass<SirenAdRoll>.kodable: IKodable<SirenAdRoll> @JvmName("SirenAdRoll_Kodable_kodable") get() = SirenAdRoll_Kodable
