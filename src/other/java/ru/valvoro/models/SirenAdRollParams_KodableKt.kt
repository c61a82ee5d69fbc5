/*
 * Lets SirenAdRollParams::class.kodable() return the SirenAdRollParams_Kodable singleton decoder.
 */
@file:JvmName("SirenAdRollParams_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdRollParams_Kodable_kodable")
fun KClass<SirenAdRollParams>.kodable(): IKodable<SirenAdRollParams> = SirenAdRollParams_Kodable
