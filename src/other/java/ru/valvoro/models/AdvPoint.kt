package ru.valvoro.models

/**
 * Класс, описывающий модель рекламы по блокам
 */
class AdvPoint(
    var point: Double = 0.0,
    var type: RollType = RollType.midroll,
    var placeholders: Placeholder? = null
)
