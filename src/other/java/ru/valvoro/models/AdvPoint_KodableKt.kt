/*
 * Exposes the AdvPoint reader as AdvPoint::class.kodable with a JVM getter name.
 */
@file:JvmName("AdvPoint_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@get:JvmName("AdvPoint_Kodable_kodable")
val KClass<AdvPoint>.kodable: IKodable<AdvPoint> get() =
	AdvPoint_Kodable
