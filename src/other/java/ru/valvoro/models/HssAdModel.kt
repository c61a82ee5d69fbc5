package ru.valvoro.models

class HssAdModel(
    @Suppress("unused")
    var adFoxParams: AdfoxParams?,
    var midrolls: Midrolls?,
    var advertisement: Advertisement?,
    var points: String?,
    var advPoints: List<AdvPoint>?
) {
    /**
     * Creates one PointedRoll per advPoint of the given type, each sharing the roll's urls and
     * promo; missing advPoints or roll give empty lists.
     */
    private fun createPointedRollDescription(roll: Roll?, type: RollType, maxCount: Int): PointedRollDescription {

        val filtered =
            advPoints?.filter { it.type == type }
                ?.map { PointedRoll(roll?.urls ?: listOf(), roll?.promo, it.point, it.placeholders?.map ?: mapOf()) }
                ?: listOf()

        return PointedRollDescription(filtered, limit = maxCount)
    }

    private fun createBasicRollDescription(roll: Roll?): BasicRollDescription =
        BasicRollDescription(BasicRoll(roll?.urls ?: listOf(), roll?.promo))

    fun toDomainModel() = DomainAdModel(
        preRoll = advertisement?.preRoll.let { createBasicRollDescription(it) },
        pauseRoll = advertisement?.pauseRoll.let { createBasicRollDescription(it) },
        postRoll = advertisement?.postRoll.let { createBasicRollDescription(it) },
        prePauseRoll = advertisement?.prePauseRoll.let { createBasicRollDescription(it) },
        midRoll = advertisement?.midRoll.let { createPointedRollDescription(it, RollType.midroll, midrolls?.maxMidrolls ?: Int.MAX_VALUE) },
        contentRoll = advertisement?.contentRoll.let { createPointedRollDescription(it, RollType.contentroll, Int.MAX_VALUE) }
    )
}
