package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * The [IKodable] meta-type instance for the [SirenConfig] type.
 */
@JvmName("SirenConfig_Kodable_kodable")
fun KClass<SirenConfig>.kodable(): IKodable<SirenConfig> = SirenConfig_Kodable
