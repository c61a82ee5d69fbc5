/*
 * Returns SirenStream_Kodable as the JSON reader for the SirenStream class reference.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import kotlin.reflect.KClass

@JvmName("SirenStream_Kodable_kodable")
public fun KClass<SirenStream>.kodable(): IKodable<SirenStream> = SirenStream_Kodable
