/*
 * Lets SirenAdItem::class.kodable() return the SirenAdItem_Kodable singleton decoder.
 */
@file:JvmName("SirenAdItem_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdItem_Kodable_kodable")
fun KClass<SirenAdItem>.kodable(): IKodable<SirenAdItem> = SirenAdItem_Kodable
