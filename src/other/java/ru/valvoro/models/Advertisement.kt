/*
 * Holds up to six optional Roll slots, each null unless set.
 */
package ru.valvoro.models

class Advertisement(
    var preRoll: Roll? = null,
    var pauseRoll: Roll? = null,
    var postRoll: Roll? = null,
    var midRoll: Roll? = null,
    var prePauseRoll: Roll? = null,
    var contentRoll: Roll? = null
)
