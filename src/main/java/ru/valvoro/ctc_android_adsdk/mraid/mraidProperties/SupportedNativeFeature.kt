/*
 * Sealed hierarchy of native capabilities, each carrying its mraidName string, with a default per
 * subclass that a caller can override. StorePicture and Calendar are the only ones that also hold
 * a callback taking Any.
 */
package ru.valvoro.ctc_android_adsdk.mraid.mraidProperties

/**
 * Because the class is sealed, a when over these subclasses can be exhaustive without an else
 * branch.
 */
sealed class SupportedNativeFeature(val mraidName: String) {
    class Location(mraidName: String = "location") : SupportedNativeFeature (mraidName)
    class Vpaid(mraidName: String = "vpaid") : SupportedNativeFeature (mraidName)
    class Phone(mraidName: String = "tel") : SupportedNativeFeature (mraidName)
    class Sms(mraidName: String = "sms") : SupportedNativeFeature (mraidName)
    class StorePicture(mraidName: String = "storePicture", val method: (Any) -> Unit) : SupportedNativeFeature (mraidName)
    class InlineVideo(mraidName: String = "inlineVideo") : SupportedNativeFeature (mraidName)
    class Calendar(mraidName: String = "calendar", val cv: (Any) -> Unit) : SupportedNativeFeature (mraidName)
}
