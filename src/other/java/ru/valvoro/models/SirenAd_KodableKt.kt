package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * The [IKodable] meta-type instance for the [SirenAd] type.
 */
@JvmName("SirenAd_Kodable_kodable")
fun KClass<SirenAd>.kodable(): IKodable<SirenAd> = SirenAd_Kodable
