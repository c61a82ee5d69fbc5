package ru.valvoro.interfaces.adstate

/**
 * What prepareAd tells about an ad before it plays.
 */
interface AdMeta
