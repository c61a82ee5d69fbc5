/*
 * Runs an ordered sequence of ad requests one at a time. Ads are queued with addNewEmptyAd,
 * start() requests the first, and loadNextAd moves to the next one after a close, a click or an
 * error. Each request may first fetch an lpdid value, then follows VAST wrapper redirects until a
 * complete VideoAdInfo is built or an error reaches the listener. Tracking URLs go out through
 * TrackingService. For impressions the service is given a broadcast that ImpressionReceiver
 * counts, and canLoadNext keeps the sequence from advancing until every impression of the current
 * ad has been reported or one has failed.
 */
package ru.welsavia.admodule;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.admodule.api.AdApi;
import ru.welsavia.admodule.api.AdFoxUtils;
import ru.welsavia.admodule.api.RetrofitXmlClient;
import ru.welsavia.admodule.parse.AdFoxVastToVideoAdInfoConvertStrategy;
import ru.welsavia.admodule.parse.Lpdid;
import ru.welsavia.admodule.parse.Vast;
import ru.welsavia.admodule.parse.VastAdConverter;
import ru.welsavia.admodule.tracking.AdFoxTrackingType;
import ru.welsavia.admodule.tracking.Tracking;
import ru.welsavia.admodule.tracking.TrackingService;

public class AdManager {

    /**
     * Action of the pending broadcast handed to TrackingService with impression trackings and
     * listened for by ImpressionReceiver; the intent and the receiver filter both use this string.
     */
    static final String IMPRESSION_TRACKED_ACTION = "ru.welsavia.admodule.broadcast.IMPRESSION_TRACKED";

	private Context context;
	private final boolean sendCookies;
	private final String lpdidUrl;
	private AdApi adApi;

    private AdManagerListener listener;
    private AdRequestListener requestListener;
    private List<Ad> ads = new ArrayList<>();
    /**
     * Number of wrapper redirects followed for the current request; reset to 0 by requestAd and
     * capped at 5 in processVast.
     */
    private int redirectCount = 0;
    private boolean started = false;
    private boolean stopped = false;
	/**
	 * Retrofit calls still in flight, so stop() can cancel them; created in start(), and each
	 * callback removes its own call when it completes.
	 */
	private List<Call> activeCalls;
    /**
     * Source of ad ids; the first ad gets 1 because incrementAndGet is used.
     */
    private AtomicInteger adIdCounter = new AtomicInteger();
    /**
     * False while the current ad waits for impression reports or after a click whose close action
     * is not YES; loadNextAd then only sets loadNextPending.
     */
    private boolean canLoadNext = true;
    /**
     * Records a loadNextAd call made while advancing was blocked, so ImpressionReceiver can replay
     * it once tracking finishes.
     */
    private boolean loadNextPending = false;
    /**
     * Impression trackings of the current ad, counted by applyAdInfo; the receiver advances when
     * this many successful reports have arrived.
     */
    private int impressionCount;
    private ImpressionReceiver impressionReceiver = new ImpressionReceiver();
    private String lpdid;
    /**
     * Ad of the sequence being requested or shown; null until start().
     */
    private Ad currentAd;

	/**
	 * @param sendCookies  whether to send cookies while tracking
	 * @param lpdidUrl     url of the lpdid request
	 */
    public AdManager(Context context, boolean sendCookies, String lpdidUrl, String userAgent) {
		// Only the application context is kept; it registers the receiver, reads lpdid storage and
		// starts the tracking service.
		this.context = context.getApplicationContext();
		this.sendCookies = sendCookies;
		this.lpdidUrl = lpdidUrl;
		this.adApi = RetrofitXmlClient.getClient(this.context, sendCookies, userAgent).create(AdApi.class);
    }

    /**
     *
     * @param placementType placement type of the ad (Ad.getPlacementType)
     * @param url url of the ad request
     * @return new empty *Ad*
     */
    public Ad addNewEmptyAd(int placementType, @NonNull String url) {
        if(started) {
            throw new IllegalStateException("This method can be called only before the start() method call.");
        }
        Ad ad = Ad.create(placementType, url, this, adIdCounter.incrementAndGet());
        ads.add(ad);
        return ad;
    }

    /**
     *
     * @return Whether *start()* method was already called before
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * This method call processes the request of next ad in the sequence
     * Used for e.g. for fallback process
     */
    public void loadNextAd() {
        // A stopped manager loads nothing more (stop() closes the current ad, which advances).
        if(stopped) {
            return;
        }
        if(canLoadNext) {
            loadNextPending = false;
            // indexOf gives the current ad's position. Past the last ad nothing is requested and
            // currentAd stays on the last one. Example: with three ads and the second current,
            // nextIndex is 2 and the third is requested.
            int nextIndex = ads.indexOf(currentAd) + 1;
            if(nextIndex < ads.size()) {
                currentAd = ads.get(nextIndex);
                requestAd();
            }
        } else {
            // The call is remembered and replayed by ImpressionReceiver.advanceAfterTracking when
            // canLoadNext becomes true again.
            loadNextPending = true;
        }
    }

    /**
     * Start ads manager. Should be called after *addNewEmptyAd* calls to set the beginning of sequence
     * Can be called only once per *AdManager* instance
     * @param listener listener used after vast loaded/errored
     * @param requestListener listener used during vast request
     */
    public void start(AdManagerListener listener, AdRequestListener requestListener) {
        if(started) {
            throw new IllegalStateException("Can't call this method twice!");
        }
        // started is set before the empty check, so a failed start still blocks a second start and
        // any later addNewEmptyAd.
        started = true;
		activeCalls = new ArrayList<>();
        if(ads.isEmpty()) {
            throw new IllegalStateException("Ads sequence is empty. Call addNewEmptyAd() before this method.");
        }
        currentAd = ads.get(0);
        this.listener = listener;
        this.requestListener = requestListener;
        // The receiver is registered before the first request so no impression report of the first
        // ad is missed; stop() unregisters it.
        context.registerReceiver(impressionReceiver, new IntentFilter(IMPRESSION_TRACKED_ACTION), null, null);
        requestAd();
    }

	/**
	 * Stop ads manager. Can be called only once per instance
	 */
	public void stop() {
		if(stopped) {
			throw new IllegalStateException("Can't call this method twice!");
		}
		stopped = true;

		// A manager stopped before start, or whose start failed on an empty sequence, has no
		// calls, current ad or registered receiver to release.
		if(started && currentAd != null){
			for (Call call : activeCalls) {
				call.cancel();
			}
			// Because stopped is already true, any advance this close triggers returns at once.
			currentAd.adClosed();
			context.unregisterReceiver(impressionReceiver);
		}
	}

	/**
	 * Fetches the lpdid from lpdidUrl, stores it and runs requestAd again so the VAST url gets it;
	 * a failed or empty reply goes to onRequestError and no VAST is requested.
	 */
	private void requestLpdid() {
		final Call<Lpdid> lpdidCall = adApi.getLpdid(AdFoxUtils.buildLpdidRequestUrl(lpdidUrl));
		activeCalls.add(lpdidCall);
		lpdidCall.enqueue(new Callback<Lpdid>() {
            @Override
            public void onResponse(Call<Lpdid> call, Response<Lpdid> response) {
				activeCalls.remove(call);
				if (response.isSuccessful() && response.body() != null && response.body().getValue() != null) {
					lpdid = response.body().getValue();
					AdFoxUtils.putLpdidToStorage(context, lpdid);
					requestAd();
				} else {
					String errorStr="";
					try {
						if(response.errorBody()!=null) {
							errorStr=response.errorBody().string();
						}
					} catch (IOException e) {
						// an unreadable error body is reported as an empty message
						errorStr = "";
					}
					onRequestError(new Throwable(errorStr));
				}
            }

            @Override
            public void onFailure(Call<Lpdid> call, Throwable t) {
				activeCalls.remove(call);
                onRequestError(t);
            }
        });
    }

	/**
	 * Marks the current ad as having no banner and reports it through onAdLoaded rather than
	 * onAdError; advancing stays open because there is no impression to wait for.
	 */
	private void showNoBanner() {
	    currentAd.setInfo(new NoBanner());
        canLoadNext = true;
        if (listener != null) {
            listener.onAdLoaded(currentAd);
        }
	}

	/**
	 * Counts IMPRESSION trackings of a loaded VideoAdInfo; any other or missing info counts 0.
	 */
	private int countImpressions(Ad ad) {
		int impressionsCount = 0;
		if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {
			VideoAdInfo info = (VideoAdInfo) ad.getInfo();
            List<Tracking> impressionTrackings = info.getTrackingsByType(AdFoxTrackingType.IMPRESSION.toString());
			impressionsCount = impressionTrackings.size();
		}
		return impressionsCount;
	}

    /**
     * Check lpdid and request VAST of current ad
     */
    private void requestAd() {
        // Storage is read on each request, so an lpdid fetched for an earlier ad is reused. There
        // are three cases: a stored lpdid is added to the url; with no lpdidUrl the plain url is
        // used; otherwise the lpdid is fetched first and this method runs again from that
        // callback.
        lpdid = AdFoxUtils.getLpdidFromStorage(context);

        if(lpdid != null) {
            String adUrlNew = AdFoxUtils.addLpdidToUrl(currentAd.getUrl(), lpdid);
            VastAdConverter converter = new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
            // A fresh converter and redirect count are used for each ad, so wrapper data of a
            // previous ad never mixes in.
            redirectCount = 0;
            if (requestListener != null) {
                requestListener.onVastRequested();
            }
            requestVast(adUrlNew, converter);
        } else if (lpdidUrl == null || lpdidUrl.isEmpty()) {
            VastAdConverter converter = new VastAdConverter<>(new AdFoxVastToVideoAdInfoConvertStrategy());
            redirectCount = 0;
            if (requestListener != null) {
                requestListener.onVastRequested();
            }
            requestVast(currentAd.getUrl(), converter);
        } else {
			requestLpdid();
        }
    }

	/**
	 * Used by Ad to send a final tracking event and move on; canLoadNext is forced true first so
	 * loadNextAd is not held back by pending impressions.
	 */
	void trackAndAdvance(Ad ad, String tracking) {
		canLoadNext = true;
        trackEvent(ad, tracking);
		loadNextAd();
	}

	private void applyAdInfo(Ad.AdInfo adInfo) {
        currentAd.setInfo(adInfo);
        // Example: info with two impression trackings gives impressionCount 2 and canLoadNext
        // false, so the sequence waits for two successful reports; with none it may advance at
        // once.
        impressionCount = countImpressions(currentAd);
        // The receiver counts from zero for this ad.
        impressionReceiver.sentImpressionCount = 0;
        canLoadNext = impressionCount == 0;
        currentAd.onInfoLoaded();
        if (listener != null) {
            listener.onAdLoaded(currentAd);
        }
	}

    /**
     * An error reopens advancing so the owner can fall back to the next ad with loadNextAd.
     */
    private void onRequestError(Throwable t) {
        canLoadNext = true;
        if (listener != null) {
            listener.onAdError(currentAd, t);
        }
	}

	/**
	 * Each wrapper hop calls this again with the same converter, which collects data across the
	 * whole chain.
	 */
	private void requestVast(String url, final VastAdConverter<?> converter) {
		final Call<Vast> adCall = adApi.getVast(url);
		activeCalls.add(adCall);
		adCall.enqueue(new Callback<Vast>() {

            @Override
            public void onResponse(Call<Vast> call, Response<Vast> response) {
				activeCalls.remove(call);
				Vast vastResponse = response.body();
				boolean result = response.isSuccessful() && vastResponse != null && vastResponse.getVersion() != null;
				// a successful response without a VAST version means there is no banner
				boolean noBanner = !(!response.isSuccessful() || (vastResponse != null && vastResponse.getVersion() !=null));
				if (result) {
					processVast(vastResponse, converter);
				} else if (noBanner){
					showNoBanner();
				} else {
					String errorStr = "";
					try {
						if (response.errorBody() != null) {
							errorStr = response.errorBody().string();
						}
					} catch (IOException e) {
						// an unreadable error body is reported as an empty message
						errorStr = "";
					}

					onRequestError(new Throwable(errorStr));
				}
            }

            @Override
            public void onFailure(Call<Vast> call, Throwable t) {
				activeCalls.remove(call);
				onRequestError(t);
            }
		});
	}

	private void processVast(Vast vast, VastAdConverter<?> converter) {
	    // A false result is handled as a wrapper whose target is the converter's last wrapped url.
	    if (converter.convertAndAppend(vast)) {
            applyAdInfo(converter.getResult());
        } else {
            // Example: the first request is not counted; wrappers raise the count to 1 through 5
            // and are followed, and a sixth unresolved wrapper gives the error, so at most six
            // VAST requests are made per ad.
            redirectCount++;
            if (redirectCount <= 5) {
	            requestVast(converter.getLastWrappedUrl(), converter);
            } else {
                onRequestError(new Throwable("Max wrapper redirects count exceeded."));
            }
        }
	}

	/**
	 * Tracks ERROR for the ad and then advances.
	 */
	void onAdError(Ad ad){
        canLoadNext = true;
        trackAndAdvance(ad, AdFoxTrackingType.ERROR.toString());
	}

	/**
	 * Tracks either the additional or the main click, then uses the close action to decide whether
	 * the click ends the ad: YES also tracks CLOSE and advances now, and anything else blocks
	 * advancing so loadNextAd only marks it pending.
	 */
	void onClick(boolean isAdditional) {
		if(isAdditional) {
            trackEvent(currentAd, AdFoxTrackingType.ADD_CLICK.toString());
        } else {
            trackEvent(currentAd, AdFoxTrackingType.CLICK_TRACKING.toString());
        }
		// For info other than VideoAdInfo, canLoadNext is left as it was.
		if (currentAd.hasAdInfo() && currentAd.getInfo() instanceof VideoAdInfo) {
            AdCloseEnum closeAct = ((VideoAdInfo) currentAd.getInfo()).getCloseAct();
            if (closeAct.equals(AdCloseEnum.YES)) {
                trackEvent(currentAd, AdFoxTrackingType.CLOSE.toString());
                canLoadNext = true;
            } else {
                canLoadNext = false;
            }
        }
		loadNextAd();
	}

    /**
     * Process tracking of an ad
     * @param ad ad to track
     * @param eventType tracking event type from *AdFoxTrackingType*
     */
    void trackEvent(Ad ad, String eventType) {
        // Events for an ad that is no longer current are dropped, so a late event from a finished
        // ad sends no tracking.
        if(ad != currentAd) {
            return;
        }
        if (ad.hasAdInfo() && ad.getInfo() instanceof VideoAdInfo) {
			VideoAdInfo videoAdInfo = (VideoAdInfo) ad.getInfo();
            List<Tracking> tracklist = videoAdInfo.getTrackingsByType(eventType);
            PendingIntent intentPending = null;
            // Only impression events get a PendingIntent, so only they are reported back to
            // ImpressionReceiver; with no matching trackings nothing is sent at all.
            if(!tracklist.isEmpty() && eventType.equals(AdFoxTrackingType.IMPRESSION.toString())) {
                Intent intent = new Intent(IMPRESSION_TRACKED_ACTION);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every impression reuse one
                // PendingIntent for this action.
                intentPending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            for (Tracking tracking : tracklist) {
				sendTracking(tracking, intentPending, sendCookies);
            }
        }
    }

    /**
     * Hands each tracking URL to TrackingService as a foreground-service start, with its type, the
     * cookie flag and the optional report broadcast.
     */
    private void sendTracking(Tracking tracking, PendingIntent intentPending, boolean sendCookies) {
        Intent trackingIntent = new Intent(context, TrackingService.class);
        trackingIntent.putExtra(TrackingService.EXTRA_TRACKING_URL, tracking.getUrl());
        trackingIntent.putExtra(TrackingService.EXTRA_TRACKING_TYPE, tracking.getType());
        trackingIntent.putExtra(TrackingService.EXTRA_PENDING_BROADCAST, intentPending);
	    trackingIntent.putExtra(TrackingService.EXTRA_TRACKING_SEND_COOKIES, sendCookies);
	    ContextCompat.startForegroundService(context, trackingIntent);

	}

    /**
     * Counts impression reports for the current ad and reopens advancing once all have succeeded
     * or any one has failed.
     */
    private class ImpressionReceiver extends BroadcastReceiver {
        /**
         * This counter belongs to the receiver and is reset for each ad whose info is applied; it
         * is compared with the outer impressionCount of the current ad.
         */
        private int sentImpressionCount = 0;

        /**
         * Reopens advancing and replays a loadNextAd call that was held back.
         */
        private void advanceAfterTracking() {
            canLoadNext = true;
            if(loadNextPending) {
                loadNextAd();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (IMPRESSION_TRACKED_ACTION.equals(action)) {
                // TRACKING_RESULT_OK is the result code of a successfully sent impression
                if(getResultCode() == TrackingService.TRACKING_RESULT_OK) {
                    sentImpressionCount++;
                    // Example: with impressionCount 3 the third OK report advances, while a failed
                    // report advances at once without waiting for the rest.
                    if(sentImpressionCount == impressionCount) {
                        advanceAfterTracking();
                    }
                } else {
                    advanceAfterTracking();
                }
            }
        }
    }

}
