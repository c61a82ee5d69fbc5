package ru.welsavia.channelone.tv1player.util

import ru.welsavia.channelone.tv1player.api.model.AdInjection

object LogHelper {

    /**
     * Вернём сколько осталось до следующей вставки рекламы:
     * разницу между таймстемпом текущего брадкаста и ближайшим
     * стартом вставки, который ещё не наступил.
     * Если такой вставки нет, вернём "NO_DATA".
     */
    fun nextAdStartsAfter(broadcastTimestamp: Double, adInjections: List<AdInjection>): String {
        // Sorting by start first makes the first match the nearest upcoming insertion; e.g.
        // broadcast 100 with starts 130 and 110 yields "10.0", not "30.0".
        adInjections.sortedBy { it.adInjectionStartTimestamp }.forEach {
            val adInjectionStartTimestamp = it.adInjectionStartTimestamp
            // An insertion starting exactly at the broadcast timestamp still counts and yields
            // "0.0".
            if (broadcastTimestamp <= adInjectionStartTimestamp) {
                return (adInjectionStartTimestamp - broadcastTimestamp).toString()
            }
        }
        return "NO_DATA"
    }

}
