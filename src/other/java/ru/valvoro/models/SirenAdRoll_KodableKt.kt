/*
 * Lets SirenAdRoll::class.kodable() return the SirenAdRoll_Kodable singleton decoder.
 */
@file:JvmName("SirenAdRoll_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdRoll_Kodable_kodable")
fun KClass<SirenAdRoll>.kodable(): IKodable<SirenAdRoll> = SirenAdRoll_Kodable
