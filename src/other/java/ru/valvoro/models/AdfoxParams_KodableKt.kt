/*
 * Exposes the AdfoxParams reader as AdfoxParams::class.kodable, with a fixed JVM getter name.
 */
@file:JvmName("AdfoxParams_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@get:JvmName("AdfoxParams_Kodable_kodable")
val KClass<AdfoxParams>.kodable: IKodable<AdfoxParams> get() =
	AdfoxParams_Kodable
