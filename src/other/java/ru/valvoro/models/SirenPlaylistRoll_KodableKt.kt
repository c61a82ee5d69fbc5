/*
 * Returns SirenPlaylistRoll_Kodable as the JSON reader for the SirenPlaylistRoll class reference.
 */
package ru.valvoro.models

import pro.sollarex.kodable.core.IKodable
import kotlin.reflect.KClass

@JvmName("SirenPlaylistRoll_Kodable_kodable")
public fun KClass<SirenPlaylistRoll>.kodable(): IKodable<SirenPlaylistRoll> = SirenPlaylistRoll_Kodable
