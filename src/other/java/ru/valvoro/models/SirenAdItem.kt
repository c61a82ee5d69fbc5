/*
 * One roll entry: item text and a type tag, both nullable.
 */
package ru.valvoro.models

class SirenAdItem(
        val item: String?,
        val type: String?
)
