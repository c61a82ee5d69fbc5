/*
 * Contract that turns a URL into a content provider, or null.
 */
package ru.valvoro.interfaces

interface AdViewerPreProcessor {
    suspend fun preprocess(fromUrl: String): AdContentProvider<*>?
}
