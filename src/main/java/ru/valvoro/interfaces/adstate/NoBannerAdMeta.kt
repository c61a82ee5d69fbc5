package ru.valvoro.interfaces.adstate

/**
 * The meta of an ad slot that has nothing to show.
 */
interface NoBannerAdMeta : AdMeta
