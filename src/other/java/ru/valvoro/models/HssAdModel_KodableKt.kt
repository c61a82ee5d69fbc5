/*
 * Exposes the HssAdModel decoder as a kodable() extension on its KClass.
 */
@file:JvmName("HssAdModel_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("HssAdModel_Kodable_kodable")
fun KClass<HssAdModel>.kodable(): IKodable<HssAdModel> {
    return HssAdModel_Kodable
}
