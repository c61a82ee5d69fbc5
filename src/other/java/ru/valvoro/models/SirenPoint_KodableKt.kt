/*
 * Returns SirenPoint_Kodable as the JSON reader for the SirenPoint class reference.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import kotlin.reflect.KClass

@JvmName("SirenPoint_Kodable_kodable")
public fun KClass<SirenPoint>.kodable(): IKodable<SirenPoint> = SirenPoint_Kodable
