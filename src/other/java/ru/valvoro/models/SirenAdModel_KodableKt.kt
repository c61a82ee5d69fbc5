/*
 * Lets SirenAdModel::class.kodable() return the SirenAdModel_Kodable singleton decoder.
 */
@file:JvmName("SirenAdModel_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("SirenAdModel_Kodable_kodable")
fun KClass<SirenAdModel>.kodable(): IKodable<SirenAdModel> = SirenAdModel_Kodable
