/*
 * Exposes the Advertisement reader as Advertisement::class.kodable, with a fixed JVM getter name.
 */
@file:JvmName("Advertisement_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@get:JvmName("Advertisement_Kodable_kodable")
val KClass<Advertisement>.kodable: IKodable<Advertisement> get() =
	Advertisement_Kodable
