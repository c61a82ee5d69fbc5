/*
 * Reads a SirenStream from a JSON object. It collects the protocol and url strings and skips any
 * other key. Both must be present before the stream is built.
 */
package ru.valvoro.models

import com.github.fluidsonic.fluid.json.JSONReader
import com.github.fluidsonic.fluid.json.JSONToken
import pro.sollarex.kodable.core.IKodable
import pro.sollarex.kodable.core.defaults.StringKodable
import pro.sollarex.kodable.core.utils.propertyAssert

public object SirenStream_Kodable : IKodable<SirenStream> {
    
    override fun readValue(reader: JSONReader): SirenStream {
        val mapIsolation = reader.beginValueIsolation()
        reader.readMapStart()
        var protocolHolder: String? = null
        var urlHolder: String? = null
        while (reader.nextToken != JSONToken.mapEnd) {
            val key = reader.readMapKey()
            val valueIsolation = reader.beginValueIsolation()
            when(key) {
                "protocol" -> protocolHolder = StringKodable.readValueOrNull(reader)
                "url" -> urlHolder = StringKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
            reader.endValueIsolation(valueIsolation)
        }
        reader.readMapEnd()
        reader.endValueIsolation(mapIsolation)
        // The checks run only after the whole object has been consumed. For example,
        // {"protocol":"hls"} fails here on url, and the non-null assertions below are reached only
        // when both are set.
        propertyAssert(protocolHolder, "protocol", "ru.valvoro.models.SirenStream")
        propertyAssert(urlHolder, "url", "ru.valvoro.models.SirenStream")
        return SirenStream(
            protocol = protocolHolder!!,
            url = urlHolder!!
        )
    }
}
