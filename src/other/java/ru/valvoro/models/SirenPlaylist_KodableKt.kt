/*
 * Returns SirenPlaylist_Kodable as the JSON reader for the SirenPlaylist class reference.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import kotlin.reflect.KClass

@JvmName("SirenPlaylist_Kodable_kodable")
public fun KClass<SirenPlaylist>.kodable(): IKodable<SirenPlaylist> = SirenPlaylist_Kodable
