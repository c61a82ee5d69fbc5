/*
 * Holds a stream's protocol and its URL, and both are required.
 */
package ru.valvoro.models

public class SirenStream(
    public val protocol: String,
    public val url: String
)
