package ru.welsavia.channelone.tv1player.exceptions

/**
 * Reported when the ad index to show runs past the ads loaded for the slot.
 */
class WrongAdPositionException(case: String) : IllegalArgumentException(case)
