/*
 * AdMeta of MRAID ads, with no members of its own.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import ru.valvoro.interfaces.adstate.AdMeta

class MraidMeta : AdMeta
