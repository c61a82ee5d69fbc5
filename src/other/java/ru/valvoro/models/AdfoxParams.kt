package ru.valvoro.models

/**
 * The AdfoxParams_Kodable reader requires all three keys, even though these defaults exist.
 */
class AdfoxParams (
    var PUID1 : Int = 0,
    var PUID2 : String = "",
    var PUID3 : Int = 0
)
