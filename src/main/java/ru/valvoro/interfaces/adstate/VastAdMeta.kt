/*
 * AdMeta carrying only a mutable isExclusive flag, set at construction.
 */
package ru.valvoro.interfaces.adstate

class VastAdMeta(var isExclusive: Boolean) : AdMeta
