/*
 * Stand-in for the Yandex Mobile Ads video SDK (an ad service, not served here): a plain replacement
 * with only the members this project calls. Loaders answer their listener asynchronously on the main
 * Looper with a failure; it loads and decodes nothing.
 */
package com.yandex.mobile.ads.video.models.ad;

/** A parsed video ad; the stand-in never makes one (its loaders only fail). */
public class VideoAd {
}
