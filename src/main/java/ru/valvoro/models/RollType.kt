/*
 * Kinds of ad roll, from preroll to prepauseroll, named in lowercase.
 */
package ru.valvoro.models

enum class RollType {
    preroll,
    midroll,
    contentroll,
    postroll,
    pauseroll,
    prepauseroll
}
