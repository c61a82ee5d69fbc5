/*
 * Holds a numeric point and its placeholders, and either may be absent.
 */
package ru.valvoro.models

public class SirenPoint(
    public val point: Double?,
    public val placeholders: SirenPlaceholder?
)
