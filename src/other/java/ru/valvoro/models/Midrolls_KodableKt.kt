/*
 * Exposes Midrolls_Kodable through a kodable() extension on the Midrolls class reference.
 */
@file:JvmName("Midrolls_KodableKt")

package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

@JvmName("Midrolls_Kodable_kodable")
fun KClass<Midrolls>.kodable(): IKodable<Midrolls> = Midrolls_Kodable
