/*
 * Roll settings: an optional type tag and an optional limiter value.
 */
package ru.valvoro.models

class SirenAdRollParams(val type: String?, val limiter: Int?)
