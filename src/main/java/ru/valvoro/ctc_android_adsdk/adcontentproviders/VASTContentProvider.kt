/*
 * Parses VAST XML during construction and serves it as ad content, with a VASTView built on first
 * use. The constructor throws on malformed XML or parser setup errors, and create turns any
 * exception into null. getData wraps the parsed root element in a new VAST on each call. getMeta
 * reads the meta from the view on the main dispatcher.
 */
package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import ru.valvoro.ctc_android_adsdk.view.VASTView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.models.VAST

class VASTContentProvider
@Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
constructor(
    initData: String,
    private val context: Context)
    :AdContentProvider<VASTView> {

    private val view: VASTView by lazy { VASTView(context) }

    // Set once in init to the document's root element, so a built provider always holds parsed
    // XML.
    private val rootNode: Node

    init {
        val db: DocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        rootNode = db.parse(InputSource(StringReader(initData))).documentElement
    }

    override suspend fun getData(): Deferred<VAST> {
        // Built before async starts, so an exception from VAST is thrown by getData itself rather
        // than stored in the deferred.
        val vast = VAST(rootNode)
        return GlobalScope.async { vast }
    }

    // Runs on the main thread, where Android views are used; the first call also creates the view
    // there.
    override suspend fun getMeta(): Deferred<AdMeta> = GlobalScope.async (Dispatchers.Main) { adView().getMeta() }

    override fun adView(): VASTView = view

    companion object {
        fun create(initData: String, context: Context) : VASTContentProvider? {
            return try {
                VASTContentProvider(initData, context)
            } catch (e: Exception) {
                null
            }
        }
    }
}
