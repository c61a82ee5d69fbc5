package ru.valvoro.models

import kotlin.reflect.KClass
import pro.sollarex.kodable.core.IKodable

/**
 * The [IKodable] meta-type instance for the [SirenPlaylistItem] type.
 */
@JvmName("SirenPlaylistItem_Kodable_kodable")
fun KClass<SirenPlaylistItem>.kodable(): IKodable<SirenPlaylistItem> = SirenPlaylistItem_Kodable
