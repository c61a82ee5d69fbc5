package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * The [IKodable] meta-type instance for the [SirenData] type.
 */
@JvmName("SirenData_Kodable_kodable")
fun KClass<SirenData>.kodable(): IKodable<SirenData> = SirenData_Kodable
