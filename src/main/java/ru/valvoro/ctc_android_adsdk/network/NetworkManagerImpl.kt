package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NetworkManagerImpl: NetworkManager {

    @Throws(IOException::class)
    override suspend fun getData(urlStr: String, forceHttps: Boolean): String {
        val url = if (forceHttps) urlStr.toHttpsScheme() else urlStr
        // No dispatcher switch happens here, so the blocking read runs on whatever dispatcher the
        // caller uses.
        return (URL(url).openConnection() as HttpURLConnection).run {
            try {
                // Reading inputStream sends the request, and any IOException propagates to the
                // caller. disconnect in finally runs on success and on failure.
                inputStream.bufferedReader().readText()
            } finally {
                disconnect()
            }
        }
    }

    override fun touch(uri: Uri, forceHttps: Boolean) {
        // An empty Uri sends nothing.
        if (uri == Uri.EMPTY) return

        // GlobalScope ties the request to no lifecycle, so touch returns at once and no caller can
        // cancel it. Every exception inside is swallowed.
        GlobalScope.launch {
            try {
                val url = if (forceHttps) uri.toString().toHttpsScheme() else uri.toString()
                (URL(url).openConnection() as HttpURLConnection).apply {
                    connect()
                    val stream = inputStream
                    BufferedReader(
                        InputStreamReader(stream)
                    ).run {
                        // Drain the response body
                        while (readLine() != null) {
                        }
                        close()
                    }
                    stream.close()
                    disconnect()
                }
            } catch (e: Exception) {
                // Do nothing
            }
        }
    }
}

fun String.toHttpsScheme(): String = replaceFirst("http://", "https://")
