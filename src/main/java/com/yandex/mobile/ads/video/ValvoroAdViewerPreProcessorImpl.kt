/*
 * Turns an ad URL into an ad content provider for the viewer. preprocess sends URLs carrying both
 * Yandex page and impression parameters to externalProvider, and all others to ownProvider.
 * externalProvider loads a VMAP for the page id and picks the ad break whose source id equals the
 * impression id. It then fetches that break's raw VAST, turning each loader callback into a
 * suspended coroutine. Any failure on that path falls back to ownProvider, which downloads the URL
 * and parses it as VAST, then MRAID. A null result from either route becomes
 * NoBannerContentProvider.
 */
package com.yandex.mobile.ads.video

import android.content.Context
import android.net.Uri
import com.yandex.mobile.ads.video.models.ad.VideoAd
import com.yandex.mobile.ads.video.models.vmap.Vmap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adcontentproviders.MraidContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.NoBannerContentProvider
import ru.valvoro.ctc_android_adsdk.adcontentproviders.VASTContentProvider
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdViewerPreProcessor

class ValvoroAdViewerPreProcessorImpl(
    private val context: Context,
    private val settings: AdSettings
) : AdViewerPreProcessor {
    /**
     * Both keys are required: a URL with only "yad_pageid" goes to ownProvider.
     */
    private fun hasYandexProviderParams(url: String): Boolean {
        val params = url.parseParams()
        return params.containsKey("yad_pageid") && params.containsKey("yad_impid")
    }

    private suspend fun externalProvider(url: String): AdContentProvider<*>? {
        val params = url.parseParams()
        val pageId = params["yad_pageid"] ?: return null
        val impId = params["yad_impid"] ?: return null

        // The listener object keeps the two continuations. getContent stores each one before
        // starting its load, so the callbacks resume the suspension that is waiting.
        return object : VideoAdLoader.OnVideoAdLoadedListener() {
            private lateinit var vastContinuation: Continuation<ByteArray>
            private lateinit var vmapContinuation: Continuation<Vmap>
            private val vmapLoader = VmapLoader(context)
            private val vmapRequestConfiguration = VmapRequestConfiguration.Builder(pageId).build()
            private val videoLoader = VideoAdLoader(context).also {
                // Registered in the initializer, so VAST results reach this object's overrides
                // below.
                it.setOnVideoAdLoadedListener(this)
            }


            suspend fun getContent(): String {
                val vmap = suspendCoroutine<Vmap> {
                    vmapContinuation = it
                    vmapLoader.loadVmap(context, vmapRequestConfiguration)
                    vmapLoader.setOnVmapLoadedListener(object : VmapLoader.OnVmapLoadedListener() {
                        override fun onVmapFailedToLoad(error: VmapError) {
                            vmapContinuation.resumeWithException(Exception(error.description))
                        }

                        override fun onVmapLoaded(vmap: Vmap) {
                            vmapContinuation.resume(vmap)
                        }
                    })
                }
                // first throws NoSuchElementException when no break's source id matches. The catch
                // around getContent then falls back to ownProvider.
                val adBreak = vmap.adBreaks.first { it.adSource.id == impId }
                val bytes = suspendCoroutine<ByteArray> {
                    vastContinuation = it
                    try {
                        val configuration = VastRequestConfiguration
                            .Builder(adBreak)
                            .setParameters(params)
                            .build()
                        videoLoader.loadAd(context, configuration)
                    } catch (e: Exception) {
                        // Builder or load errors resume the continuation directly, so getContent
                        // throws and does not stay suspended.
                        it.resumeWithException(e)
                    }
                }

                // The bytes come from toByteArray, and both directions use the default charset.
                return String(bytes)
            }

            /**
             * Only the raw response resumes the VAST suspension. The parsed list in
             * onVideoAdLoaded is ignored.
             */
            override fun onRawVideoAdLoaded(response: String?) {
                super.onRawVideoAdLoaded(response)
                if (response == null) {
                    vastContinuation.resumeWithException(Exception("Empty response"))
                } else {
                    vastContinuation.resume(response.toByteArray())
                }
            }

            override fun onVideoAdFailedToLoad(error: VideoAdError) {
                vastContinuation.resumeWithException(Exception(error.description))
            }

            override fun onVideoAdLoaded(videoAds: MutableList<VideoAd>) {
            }
        }.run {
            try {
                return VASTContentProvider.create(getContent(), context)
            } catch (e: Exception) {
                return ownProvider(url, settings.forceHttps)
            }
        }
    }

    private suspend fun ownProvider(url: String, httpsEnforced: Boolean): AdContentProvider<*>? {
        val data = try {
            // Network failures yield null, which preprocess turns into NoBannerContentProvider.
            NetworkManagerImpl.getData(url, httpsEnforced)
        } catch (e: Exception) {
            return null
        }
        return try {
            // VAST parsing goes first. A null from it tries MRAID, and an exception from either
            // gives null.
            VASTContentProvider.create(data, context) ?: MraidContentProvider.create(data, context)
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun preprocess(fromUrl: String): AdContentProvider<*>? {
        // The elvis applies to both branches, so preprocess never returns null.
        return (if (hasYandexProviderParams(fromUrl)) externalProvider(fromUrl)
        else ownProvider(fromUrl, settings.forceHttps))
            ?: NoBannerContentProvider
    }
}

/**
 * The query parameters of a URL, name to value; a name given twice keeps its first value.
 */
fun String.parseParams(): Map<String, String> {
    val uri = Uri.parse(this)
    return uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
}
