/*
 * Exposes RollType_Kodable through a kodable() extension on the RollType class reference.
 */
@file:JvmName("RollType_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("RollType_Kodable_kodable")
fun KClass<RollType>.kodable(): IKodable<RollType> = RollType_Kodable
