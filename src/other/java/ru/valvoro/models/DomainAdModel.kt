/*
 * Holds the ad setup per roll position: four positions have one basic description and two have
 * point-based descriptions. toString prints each description under its label on its own line.
 */
package ru.valvoro.models

class DomainAdModel(
    val preRoll: BasicRollDescription,
    val pauseRoll: BasicRollDescription,
    val postRoll: BasicRollDescription,
    val prePauseRoll: BasicRollDescription,
    val midRoll: PointedRollDescription,
    val contentRoll: PointedRollDescription
) {
    override fun toString(): String {
        return """
            |DomainAdModel:
            |preRoll:
            |$preRoll
            |pauseRoll:
            |$pauseRoll
            |postRoll:
            |$postRoll
            |prePauseRoll:
            |$prePauseRoll
            |midRoll:
            |$midRoll
            |contentRoll:
            |$contentRoll
        """.trimMargin()
    }
}
