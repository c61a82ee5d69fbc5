/*
 * Plays video inside a fragment: it builds a PlayerConfiguration from fragment arguments or, when
 * a remote config URL is given, from a Retrofit request, then inflates ad controls plus live or
 * VOD controls and starts playback once the configuration is complete. Live content first requests
 * stream info and plays from a LiveStreamInfoResolver, while VOD plays the current playlist item.
 * Player events come back through completionCallbacks, which forward to a replaceable listener and
 * drive retries, source fallback and playlist advance. Error dialogs target this fragment, so
 * their buttons return here to retry or close the activity.
 */
package ru.welsavia.channelone.tv1player.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.ui.PlayerView;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.welsavia.channelone.tv1player.R;
import ru.welsavia.channelone.tv1player.ValvoroSDK;
import ru.welsavia.channelone.tv1player.api.LiveStreamInfoProvider;
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi;
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient;
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient;
import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.Config;
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult;
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.dialog.SelectDialogFragment;
import ru.welsavia.channelone.tv1player.dialog.SimpleDialogFragment;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.DrmInfo;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.entities.Quality;
import ru.welsavia.channelone.tv1player.exceptions.AdConfigFetchException;
import ru.welsavia.channelone.tv1player.exceptions.EmptyUrlsQueueException;
import ru.welsavia.channelone.tv1player.player.model.GeoInfo;
import ru.welsavia.channelone.tv1player.player.model.LiveStreamInfo;
import ru.welsavia.channelone.tv1player.player.model.PlayerDataSource;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.mapper.GeoInfoMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatiscticCallbacks;
import ru.welsavia.channelone.tv1player.tracker.internal.ValvoroStatisticTracker;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingConfigMapper;
import ru.welsavia.channelone.tv1player.tracker.internal.model.TrackingInfo;
import ru.welsavia.channelone.tv1player.util.DeviceChecker;
import ru.welsavia.channelone.tv1player.util.DrmUtils;
import ru.welsavia.channelone.tv1player.util.Loggi;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;
import ru.welsavia.channelone.tv1player.util.QualitySettingHelper;
import ru.welsavia.channelone.tv1player.videoPanel.PanelShowCallback;
import ru.welsavia.channelone.tv1player.videoPanel.VideoPanelAdapter;
import ru.welsavia.channelone.tv1player.widget.AdVideoControlsView;
import ru.welsavia.channelone.tv1player.widget.LiveStreamControlsView;
import ru.welsavia.channelone.tv1player.widget.VodVideoControlsView;

/**
 * Implements both dialog listener interfaces, so the simple error dialogs and the quality select
 * dialog call back into this fragment through setTargetFragment. Instances come from newInstance
 * with an arguments Bundle that createConfiguration reads in onCreate.
 */
public class ValvoroTVPlayerFragment extends BaseFragment implements SimpleDialogFragment.DialogActionsListener, SelectDialogFragment.DialogActionsListener {

    private static final String logTag = ValvoroTVPlayerFragment.class.getSimpleName();

    /**
     * Length of every padding and margin animation, passed to ValueAnimator.setDuration, which
     * counts milliseconds.
     */
    public static final int DURATION = 300;

    /**
     * Bound in onViewCreated and handed only to the modern ad player in createPlayer; the legacy
     * player never receives it.
     */
    private ViewGroup vastContainer;

    private PlayerView playerView;
    private VodVideoControlsView vodControls;
    private LiveStreamControlsView liveControls;
    private AdVideoControlsView adControls;
    private RecyclerView playlistView;

    /**
     * Holds the live stream info request while it is in flight. Both listener callbacks and
     * cancelLiveStreamInfoRequest set it back to null, so a non-null value means a request can
     * still be cancelled.
     */
    @Nullable
    private LiveStreamInfoProvider liveStreamProvider = null;
    private ImageView logoView;
    private ProgressBar progressBar;
    private TextView blackoutMessageView;
    private TextView debugInfoView;

    /**
     * Created in onCreate before any view exists. Its state decides start-up: COMPLETE starts
     * playback at once, and IN_PROGRESS makes onViewCreated fetch the remote config first.
     */
    private PlayerConfiguration mConfiguration;

    /**
     * Remote config calls that have not answered yet; each removes itself on response or failure,
     * and onDestroyView cancels the ones left.
     */
    private List<Call> pendingCalls;
    /**
     * Replaced by a fresh player from createPlayer on every start and restart; null before the
     * first start and after stopWithError.
     */
    private ValvoroTvPlayerApi mValvoroTVPlayer;
    /**
     * Rebuilt from each live stream info answer; it hands out the live source for each start in
     * the configured source order, with the configured tries per URL, plus the pre-roll URLs and
     * whether DRM info is needed.
     */
    private LiveStreamInfoResolver mLiveStreamResolver;

    /**
     * Recomputed by updateDrmInfo before each start and passed into the player data source; null
     * whenever the current live resolver does not ask for DRM, and always null for VOD.
     */
    private DrmInfo drmInfo;

    /**
     * Mapped from the latest live stream info and passed to the live player data source on each
     * start.
     */
    private GeoInfo mGeoInfo;

    /**
     * Once true, every start passes null instead of the pre-roll URL list, so a restart, retry or
     * restore does not replay the pre-roll. Set by pre-roll completion or error, saved in instance
     * state, and reset only when a new playlist item begins.
     */
    private boolean preRollCompleted;

    /**
     * True from restoreState until the next startPlayer. While it holds, starts pass
     * startFromBeginning as false so the saved position is used; afterwards every restart passes
     * true.
     */
    private boolean mRestoring;
    /**
     * Follows onPause and onResume and is passed to each player start call, so a player created
     * while the fragment is paused learns of it.
     */
    private boolean paused;

    /**
     * Read by releasePlayer together with preRollCompleted and mainVideoStarted to decide whether
     * tearing down the view also finishes the activity.
     */
    private boolean mMainVideoCompleted;

    private boolean mainVideoStarted;

    /**
     * Set by the retry button of an error dialog; the next live restart then requests new stream
     * info instead of reusing the resolver, and clears the flag.
     */
    private boolean needLiveInfoRefresh;

    /**
     * Each of these three paddings is -1 until configurePaddings sets it; -1 lets
     * applyNavigationBarInsets use the navigation bar height for the current orientation, any
     * other value overrides it.
     */
    private int playerPadding = -1;

    private int controlsPadding = -1;

    private int qualityPadding = -1;

    private VideoPanelAdapter.Callback panelCallback;
    private PanelShowCallback panelShowCallback;

    private ValvoroStatiscticCallbacks statisticCallbacks;
    /**
     * When false, onDestroyView stops the player without finishing the activity. It survives
     * recreation through the saved instance state.
     */
    private boolean closeActivityOnRelease = true;

    /**
     * Counts main video errors since the last source fallback switch; onMainVideoPlaybackError
     * raises and resets it.
     */
    private int errorRetryCount;
    /**
     * Together with mpdFallbackUsed this picks the VOD source in buildSourceInfo: neither set
     * gives the DRM MPD URL, only this one set gives the plain MPD URL, both set give the HLS URL.
     * The retry button clears both.
     */
    private boolean drmFallbackUsed;
    private boolean mpdFallbackUsed;

    /**
     * Passed to every player start. Ad start, complete, pause and error events go to the outer
     * listener with an advert flag or an ADVERT error, main video events set the playback flags,
     * and control clicks are relayed unchanged.
     */
    CompletionCallbacks completionCallbacks = new CompletionCallbacks() {
        @Override
        public void onPreRollStarted(String adID) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            showAdIdDebug(adID);
        }

        @Override
        public void onMidRollStarted(String adID) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            showAdIdDebug(adID);
        }

        @Override
        public void onPauseRollStarted(String adID) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            showAdIdDebug(adID);
        }

        @Override
        public void onPostRollStarted(String adID) {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(true);
            showAdIdDebug(adID);
        }

        // Marks the pre-roll as done so later restarts pass no pre-roll URLs.
        @Override
        public void onPreRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            preRollCompleted = true;
        }

        @Override
        public void onMidRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        @Override
        public void onPauseRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
        }

        // A finished post-roll ends the current item, so playback moves to the next playlist item
        // or closes the activity after the last one.
        @Override
        public void onPostRollCompleted() {
            mValvoroTVPlayerListener.onAdvertValvoroTVPlayer(false);
            startNextVideoOrFinish();
        }

        @Override
        public void onPreRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onMidRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPauseRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        @Override
        public void onPostRollPaused() {
            mValvoroTVPlayerListener.onPausedAdvertValvoroTVPlayer();
        }

        // A failed pre-roll also counts as done, so a restart goes straight to the main video; the
        // error is reported as non-fatal.
        @Override
        public void onPreRollError() {
            preRollCompleted = true;
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PreRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onMidRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("MidRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        @Override
        public void onPauseRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PauseRollError", VideoPlayer.ErrorCode.ADVERT, false);
        }

        // Post-roll errors end the item just like a completed post-roll, so a broken ad does not
        // stop the playlist.
        @Override
        public void onPostRollError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("PostRollError", VideoPlayer.ErrorCode.ADVERT, false);
            startNextVideoOrFinish();
        }

        // Only sets the flag; releasePlayer reads it when the view is destroyed, and the next item
        // starts only after the post-roll callbacks.
        @Override
        public void onMainVideoPlaybackCompleted() {
            mMainVideoCompleted = true;
        }

        @Override
        public void onStartMainVideo() {
            mainVideoStarted = true;
        }

        // Reports a fatal MAIN_VIDEO error to the listener first, then either stops playback or
        // restarts the player, possibly with the next fallback source.
        @Override
        public void onMainVideoPlaybackError() {
            mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Main Video Playback ErrorType", VideoPlayer.ErrorCode.MAIN_VIDEO, true);
            // Live playback stops for good when it has no resolver or has run out of queued URLs;
            // otherwise (and always for VOD, whose sources fall back below) the error goes to the
            // retry path.
            if (isLiveContent() && (mLiveStreamResolver == null || mLiveStreamResolver.isUrlsQueueEmpty())) {
                // Only the ValvoroTVPlayer implementation records a content error before the final
                // stop.
                if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof ValvoroTVPlayer) {
                    ((ValvoroTVPlayer) mValvoroTVPlayer).trackMainContentError();
                }
                stopWithError();
                return;
            }

            // Each error adds one retry until the counter reaches 5. The next error resets it and
            // moves to the next source fallback. Example: errors 1 to 5 raise the count from 1 to
            // 5, and error 6 resets it to 0 and switches source before restarting. Once every
            // fallback is used, switchToNextFallback stops with an error and nothing restarts.
            if(errorRetryCount >= 5) {
                errorRetryCount = 0;
                switchToNextFallback();
                // switchToNextFallback nulls the player through stopWithError once every fallback
                // is used; returning here keeps the restart from running without a player and
                // leaves the error dialog as the way forward.
                if (mValvoroTVPlayer == null) return;
            } else {
                errorRetryCount++;
            }

            // Rebuilds the player from scratch. For live content the resolver is asked again for
            // its current stream; for VOD the fallback flags choose the source.
            restartPlayerFromState();
        }

        @Override
        public void onPlayClick() {
            mValvoroTVPlayerListener.onPlayClick();
        }

        @Override
        public void onStopClick() {
            mValvoroTVPlayerListener.onStopClick();
        }

        @Override
        public void onQualityClick() {
            mValvoroTVPlayerListener.onQualityClick();
        }

        // The player supplies the qualities it can offer; the chosen one comes back through
        // onPositive with a Quality, which saves and applies it.
        @Override
        public void showQualityControl(List<Quality> qualityList) {
            showQualityDialog(qualityList);
        }

        @Override
        public void onPauseClick() {
            mValvoroTVPlayerListener.onPauseClick();
        }

        @Override
        public void onNextClick() {
            mValvoroTVPlayerListener.onNextClick();
        }

        @Override
        public void onPreviousClick() {
            mValvoroTVPlayerListener.onPreviousClick();
        }


        @Override
        public void onSeek(int position) {
            mValvoroTVPlayerListener.onSeek(position);
        }

        @Override
        public void onMute(boolean isMuted) {
            mValvoroTVPlayerListener.onMute(isMuted);
        }

        // Ad click-throughs open the URL outside the app through openBrowser.
        @Override
        public void onClickThrough(String url) {
            openBrowser(url);
        }

        @Override
        public void onBlackoutStart(boolean withoutReplacement) {
            // The blackout message shows, and logo and progress hide, only for blackouts without a
            // replacement stream.
            if (withoutReplacement) {
                hideProgress();
                hideLogoAndProgress();
                showBlackoutMessage();
            }
        }

        // Only the message is hidden; the logo and progress hidden at blackout start stay hidden.
        @Override
        public void onBlackoutFinish(boolean withoutReplacement) {
            if (withoutReplacement) {
                hideBlackoutMessage();
            }
        }

        // Besides forwarding, shows the timestamp in the debug view when the configuration enables
        // debug info.
        @Override
        public void onMetadataUpdate(Metadata metadata, String timestamp) {
            mValvoroTVPlayerListener.onMetadataUpdate(metadata, timestamp);
            showTimelineDebug(timestamp);
        }
    };

    private void hideBlackoutMessage() {
        if (blackoutMessageView != null) blackoutMessageView.setVisibility(View.GONE);
    }

    /**
     * Called at the end of every startPlayer and when a blackout without replacement begins.
     */
    private void hideLogoAndProgress() {
        if (logoView != null) logoView.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    /**
     * Content type comes from the configuration, set by arguments or by the remote config, so this
     * answer is stable once the configuration is complete.
     */
    private boolean isLiveContent() {
        return currentContentType().equals(ContentType.LIVE);
    }

    /**
     * Any non-empty remote config URL argument makes createConfiguration skip applyArguments and
     * leaves the configuration waiting for fetchRemoteConfig.
     */
    private boolean hasRemoteConfigUrl() {
        if (getArguments() != null) {
            return !getArguments().getString("arg_remote_config_url", "").isEmpty();
        }
        return false;
    }


    /**
     * Passes true unless a restore is pending, so only the first start after a recreation resumes
     * from the saved position.
     */
    private void restartPlayerFromState() {
        restartPlayer(!mRestoring);
    }

    private void showDebugInfoView() {
        if (debugInfoView.getVisibility() != View.VISIBLE) debugInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * No-op default so every callback can call it without a null check; setValvoroTVPlayerListener
     * replaces it with the host's listener.
     */
    private ValvoroTVPlayerListener mValvoroTVPlayerListener = new ValvoroTVPlayerListener() {
        @Override
        public void onInitValvoroTVPlayer(ValvoroTvPlayerApi valvoroTVPlayer) {
            //base listener
        }

        @Override
        public void onErrorValvoroTVPlayer(String message, VideoPlayer.ErrorCode errorCode, boolean isFatal) {
            //base listener
        }

        @Override
        public void onAdvertValvoroTVPlayer(boolean start) {
            //base listener
        }

        @Override
        public void onPausedAdvertValvoroTVPlayer() {
            //base listener
        }

        @Override
        public void onPlaylistNext() {
            //base listener
        }

        @Override
        public void onMute(boolean isMuted) {
            //base listener
        }

        @Override
        public void onPauseClick() {
            //base listener
        }

        @Override
        public void onPlayClick() {
            //base listener
        }

        @Override
        public void onStopClick() {
            //base listener
        }

        @Override
        public void onQualityClick() {
            //base listener
        }

        @Override
        public void onSeek(int position) {
            //base listener
        }

        @Override
        public void onNextClick() {
            //base listener
        }

        @Override
        public void onPreviousClick() {
            //base listener
        }

        @Override
        public void onSkipNext() {
            //base listener
        }

        @Override
        public void onSkipPrevious() {
            //base listener
        }

        @Override
        public void onMetadataUpdate(Metadata metadata, String timestamp) {
            //base listener
        }
    };

    /**
     * Set up once per startPlayback; the player reports metadata here directly, apart from the
     * metadata path in completionCallbacks.
     */
    private void setupMetadataListener() {
        mValvoroTVPlayer.setOnMetadataChangeListener((metadata, timestamp) -> mValvoroTVPlayerListener.onMetadataUpdate(metadata, timestamp));
    }

    /**
     * Called after each createPlayer, since every new player instance needs its own skip
     * listeners.
     */
    private void setupSkipListeners() {
        mValvoroTVPlayer.setOnSkipNextListener(() -> mValvoroTVPlayerListener.onSkipNext());
        mValvoroTVPlayer.setOnSkipPreviousListener(() -> mValvoroTVPlayerListener.onSkipPrevious());
    }

    /**
     * Both callbacks clear liveStreamProvider before anything else, and the isAdded check drops
     * answers that arrive after the fragment left its activity.
     */
    private LiveStreamInfoProvider.LiveStreamPlaylistListener liveStreamListener = new LiveStreamInfoProvider.LiveStreamPlaylistListener() {
        @Override
        public void onComplete(LiveStreamInfo info, boolean isActualAdConfig) {
            liveStreamProvider = null;
            if (!isAdded()) return;

            // A null answer is treated the same as a stream info error and shows the live stream
            // error dialog.
            if (info != null) {
                mGeoInfo = GeoInfoMapper.mapToGeoInfo(info);
                // A new resolver starts with a fresh queue of source URLs built from the answer,
                // in the configured source order.
                mLiveStreamResolver = new LiveStreamInfoResolver(info, mConfiguration.getSrcOrder(), mConfiguration.getMaxTriesPerUrl());
                // A stale ad config is only reported to statistics; playback still starts.
                if (!isActualAdConfig) {
                    reportAdConfigError();
                }
                startPlayer(!mRestoring);
            } else {
                showLiveStreamInfoErrorDialog();
            }
        }

        @Override
        public void onError(LiveStreamInfoProvider.ErrorType errorType) {
            liveStreamProvider = null;
            if (!isAdded()) return;

            // Each handled error type opens a dialog that reports a fatal NETWORK or LIVE_STREAM
            // error and offers retry or exit; other types are ignored.
            switch (errorType) {
                case NETWORK:
                    showNetworkErrorDialog();
                    break;
                case STREAM_INFO:
                    showLiveStreamInfoErrorDialog();
                    break;
                case PROXY_TYPE_BLOCK:
                    showProxyBlockDialog();
                    break;
                case PROXY_TYPE_ERROR:
                    showProxyErrorDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Layout and close arguments are applied in every case; the rest comes from arguments only
     * without a remote URL, and applyArguments ends by marking the configuration complete.
     */
    private PlayerConfiguration createConfiguration() {
        PlayerConfiguration configuration = PlayerConfiguration.create();
        applyLayoutArgs(configuration);
        applyCloseArgs(configuration);
        if (!hasRemoteConfigUrl()) applyArguments(configuration);

        return configuration;
    }

    /**
     * Installs the shared cookie manager as the process-wide java.net default handler, so HTTP
     * connections that use that default keep cookies across requests; it is replaced only when a
     * different handler is set.
     */
    private void setupCookies() {
        CookieManager cookieManager = DefaultValues.cookieManager;
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
    }

    /**
     * Needs the controls bound first. For live content the playlist list lives inside the live
     * controls, is filled from the panel playlist, and the controls start hidden; for VOD only the
     * VOD controls are hidden.
     */
    private void setupPlaylistControls() {
        if (currentContentType().equals(ContentType.LIVE)) {
            playlistView = liveControls.findViewById(R.id.videoPreviewList);

            liveControls.setCallback(panelShowCallback);
            setVodPlaylist();
            liveControls.gone();
        } else {
            vodControls.gone();
        }
    }

    private void showBlackoutMessage() {
        if (blackoutMessageView != null) blackoutMessageView.setVisibility(View.VISIBLE);
    }

    /**
     * The listener hears of the fatal error even when the dialog cannot be shown. Request code 110
     * and the shared "message_dialog" tag let the dialog call back here and let startPlayback
     * dismiss it.
     */
    private void showNetworkErrorDialog() {
        if (getActivity() == null) return;
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Network ErrorType", VideoPlayer.ErrorCode.NETWORK, true);
        if (isAdded()) {
            SimpleDialogFragment messageDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_network_error_title))
                    .content(getResources().getString(R.string.video_network_error_text))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            messageDialogFragment.setTargetFragment(this, 110);
            showDialogSafely(messageDialogFragment, "message_dialog");
        }
    }

    private void showProxyBlockDialog() {
        if (getActivity() == null) return;
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Proxy type BLOCK", VideoPlayer.ErrorCode.NETWORK, true);
        if (isAdded()) {
            SimpleDialogFragment messageDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.proxy_type_dialog_title))
                    .content(getResources().getString(R.string.proxy_type_block_message))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            messageDialogFragment.setTargetFragment(this, 110);
            showDialogSafely(messageDialogFragment, "message_dialog");
        }
    }

    private void showProxyErrorDialog() {
        if (getActivity() == null) return;
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Proxy type ERROR", VideoPlayer.ErrorCode.NETWORK, true);
        if (isAdded()) {
            SimpleDialogFragment messageDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.proxy_type_dialog_title))
                    .content(getResources().getString(R.string.proxy_type_error_message))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            messageDialogFragment.setTargetFragment(this, 110);
            showDialogSafely(messageDialogFragment, "message_dialog");
        }
    }

    /**
     * Uses request code 112. Retry reaches onPositive while the configuration is still
     * IN_PROGRESS, which fetches the remote config again.
     */
    private void showRemoteConfigErrorDialog() {
        if (getActivity() == null) return;
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Remote config error", VideoPlayer.ErrorCode.REMOTE_CONFIG, true);
        SimpleDialogFragment messageDialogFragment = new SimpleDialogFragment.Builder()
                .title(getResources().getString(R.string.remote_config_error_title))
                .content(getResources().getString(R.string.remote_config_error_text))
                .negativeText(getResources().getString(R.string.video_exit_button))
                .positiveText(getResources().getString(R.string.video_retry_button))
                .canceledOnTouchOutside(false)
                .build();
        messageDialogFragment.setTargetFragment(this, 112);
        showDialogSafely(messageDialogFragment, "message_dialog");
    }

    private void showLogoAndProgress() {
        if (logoView != null) logoView.setVisibility(View.VISIBLE);
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Live content has no playlist, so nothing happens. Example for VOD: three items at index 2
     * advance to 3, which is not below size 3, so the activity finishes; at index 0 the move to 1
     * resets the pre-roll flag and restarts from the beginning.
     */
    private void startNextVideoOrFinish() {
        mRestoring = false;
        if (isLiveContent()) return;

        mConfiguration.advancePlaylistIndex();
        mConfiguration.setStartPosition(PlaybackPosition.getEmptyPlaybackPosition());
        Loggi.d(logTag, "startNewVideoOrFinish ::playBackPosition=" + mConfiguration.getStartPosition() + " playListPosition=" + mConfiguration.getPlaylistIndex() + " restore=" + mRestoring);
        if (mConfiguration.getPlaylistIndex() >= mConfiguration.getCurrentPlaylist().size()) {
            finishActivity();
        } else {
            preRollCompleted = false;
            restartPlayerFromState();
            mValvoroTVPlayerListener.onPlaylistNext();
        }
    }

    /**
     * Sent to statistics as a main content error; nothing happens when tracking was not set up
     * yet.
     */
    private void reportAdConfigError() {
        if (statisticCallbacks != null) {
            statisticCallbacks.mainContentError(new AdConfigFetchException("Ad config fetch error"));
        }
    }

    /**
     * The controls margin and the player padding share one value. The values only take effect the
     * next time applyNavigationBarInsets runs after a layout.
     */
    public void configurePaddings(int playerPadding, int qualityPadding) {
        this.playerPadding = playerPadding;
        controlsPadding = playerPadding;
        this.qualityPadding = qualityPadding;
    }

    /**
     * Example with three items: index 0 hides previous and shows next, index 1 shows both, index 2
     * shows previous and hides next.
     */
    public void configureSkipControls() {
        if (vodControls != null) {
            if (mConfiguration.getPlaylistIndex() > 0) vodControls.showPreviousButton();
            else vodControls.hidePreviousButton();
            if (mConfiguration.getPlaylistIndex() >= mConfiguration.getCurrentPlaylist().size() - 1)
                vodControls.hideNextButton();
            else vodControls.showNextButton();
        }
    }

    public PlayListItem getPlayedVideo() {
        return mConfiguration.getCurrentItem();
    }

    /**
     * A playlist of one item or fewer hides both buttons; otherwise only next is shown and
     * previous keeps its state. Runs at the end of every startPlayer and after updatePlaylist.
     */
    public void hideSkipControls() {
        if (vodControls != null) {
            if (mConfiguration.getCurrentPlaylist().size() <= 1) {
                vodControls.hideNextButton();
                vodControls.hidePreviousButton();
            } else vodControls.showNextButton();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Dismissing the error dialog behaves like its exit button.
     */
    @Override
    public void onCancel(SimpleDialogFragment dialog) {
        // When closeActivityWhenNegative is true, dismissing the error
        // dialog closes the activity; otherwise only the progress is hidden.
        if (mConfiguration.isCloseActivityWhenNegative()) {
            finishActivity();
        } else {
            hideProgress();
        }
    }

    /**
     * Recomputes insets and paddings for the new orientation after the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getView() != null) applyNavigationBarInsets(getView(), newConfig.orientation);
    }

    /**
     * pendingCalls must exist before any request can be queued, and the configuration must exist
     * before restoreState writes the saved position and playlist index into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Loggi.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        pendingCalls = new ArrayList<>();
        setupCookies();
        mConfiguration = createConfiguration();
        if (savedInstanceState != null) restoreState(savedInstanceState);
    }

    /**
     * The ad controls layout is inflated first, then the live or VOD controls layout, both
     * attached to the root in that order; the layout ids come from applyLayoutArgs or its
     * defaults.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Loggi.d(logTag, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_valvoro_player, container, false);

        final int commonControlsLayout = mConfiguration.getAdControlsLayout();
        final ViewGroup containerView = (ViewGroup) view;
        inflater.inflate(commonControlsLayout, containerView, true);

        final int controlsLayout = isLiveContent() ? mConfiguration.getLiveStreamControlsLayout() : mConfiguration.getVodControlsLayout();
        inflater.inflate(controlsLayout, containerView, true);

        return view;
    }

    /**
     * Pending requests are cancelled before the player is released, so no callback starts playback
     * on a dead view. The remote config failure path ignores cancelled calls, and releasePlayer
     * may finish the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Loggi.d(logTag, "onDestroyView");
        for (Call call : pendingCalls) {
            call.cancel();
        }
        cancelLiveStreamInfoRequest();
        releasePlayer(closeActivityOnRelease);
    }

    @Override
    public void onNegative(SimpleDialogFragment dialog) {
        if (mConfiguration.isCloseActivityWhenNegative()) {
            finishActivity();
        } else {
            hideProgress();
        }
    }

    @Override
    public void onNeutral(SimpleDialogFragment dialog) {
        //nothing
    }

    /**
     * Only players that implement BackgroundAwarePlayer are told about visibility; others just see
     * the paused flag on their next start.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof BackgroundAwarePlayer) {
            BackgroundAwarePlayer bgPlayer = (BackgroundAwarePlayer) mValvoroTVPlayer;
            bgPlayer.setHiddenState(true);
        }
    }

    /**
     * Retry button. With a complete configuration it clears both fallbacks, so VOD goes back to
     * the DRM MPD source, and forces new live info before restarting; while still IN_PROGRESS it
     * asks for the remote config again.
     */
    @Override
    public void onPositive(SimpleDialogFragment dialog) {
        switch (mConfiguration.getState()) {
            case COMPLETE:
                drmFallbackUsed = false;
                mpdFallbackUsed = false;
                needLiveInfoRefresh = true;
                restartPlayerFromState();
                break;
            case IN_PROGRESS:
                fetchRemoteConfig();
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof BackgroundAwarePlayer) {
            BackgroundAwarePlayer bgPlayer = (BackgroundAwarePlayer) mValvoroTVPlayer;
            bgPlayer.setHiddenState(false);
        }
    }

    /**
     * State is saved only when a player exists; the window index and position are bundled into one
     * PlaybackPosition, and restoreState reads these keys back.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mValvoroTVPlayer != null) {
            Loggi.d(logTag, "onSaveInstanceStatemPreRollCompleted=" + preRollCompleted + " playListPosition=" + mConfiguration.getPlaylistIndex() + " mValvoroTVPlayer.getCurrentPlaybackPosition()=" +
                    mValvoroTVPlayer.getCurrentPlaybackPosition());
            outState.putBoolean("pre_roll_completed", preRollCompleted);
            outState.putSerializable("video_playback_position", new PlaybackPosition(mValvoroTVPlayer.getCurrentWindowIndex(), mValvoroTVPlayer.getCurrentPlaybackPosition()));
            outState.putLong("video_playlist_position", mConfiguration.getPlaylistIndex());
            outState.putBoolean("is_need_close_activity_on_release", closeActivityOnRelease);
        }
    }

    /**
     * Pairs with onStop: a background-aware player hides when the fragment stops and resumes when
     * it starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        Loggi.d(logTag, "onStart");
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof BackgroundAwarePlayer) {
            BackgroundAwarePlayer bgPlayer = (BackgroundAwarePlayer) mValvoroTVPlayer;
            bgPlayer.resumeFromBackground();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Loggi.d(logTag, "onStop");
        if (mValvoroTVPlayer != null && mValvoroTVPlayer instanceof BackgroundAwarePlayer) {
            BackgroundAwarePlayer bgPlayer = (BackgroundAwarePlayer) mValvoroTVPlayer;
            bgPlayer.hidePlayer();
        }
    }

    /**
     * All views are bound before any start, since the players and playlist controls use them. A
     * complete configuration starts at once; otherwise the remote config fetch runs the same setup
     * steps when it succeeds.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Loggi.d(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        bindVastContainer(view);
        bindLogoAndProgress(view);
        bindBlackoutMessage(view);
        bindControls(view);
        bindDebugInfo(view);

        final int screenOrientation = getResources().getConfiguration().orientation;
        applyNavigationBarInsets(view, screenOrientation);

        switch (mConfiguration.getState()) {
            case COMPLETE:
                setupPlaylistControls();
                setupTracking(mConfiguration.getTracking());
                startPlayback();
                break;
            case IN_PROGRESS:
                fetchRemoteConfig();
            default:
                break;
        }
    }

    public void setCloseActivityOnRelease(boolean closeActivityOnRelease) {
        this.closeActivityOnRelease = closeActivityOnRelease;
    }

    public void setPanelCallback(VideoPanelAdapter.Callback panelCallback) {
        this.panelCallback = panelCallback;
    }

    public void setPanelShowCallback(PanelShowCallback panelShowCallback) {
        this.panelShowCallback = panelShowCallback;
    }

    /**
     * Needs the view created; the value is handed to PlayerView.setResizeMode.
     */
    public void setPlayerViewFillType(int playerViewFillType) {
        playerView.setResizeMode(playerViewFillType);
    }

    /**
     * Null is ignored so the no-op default stays in place.
     */
    public void setValvoroTVPlayerListener(ValvoroTVPlayerListener mValvoroTVPlayerListener) {
        if (mValvoroTVPlayerListener != null)
            this.mValvoroTVPlayerListener = mValvoroTVPlayerListener;
    }

    /**
     * Fills the panel list from the panel playlist, not the current VOD playlist, and requires
     * playlistView to be bound already.
     */
    public void setVodPlaylist() {
        VideoPanelAdapter adapter = new VideoPanelAdapter(getActivity());
        playlistView.setAdapter(adapter);
        adapter.swapData(mConfiguration.getPlaylist());
        adapter.setCallback(panelCallback);
    }

    /**
     * Also shown by stopWithError for VOD once every source fallback has failed. Retry reaches
     * onPositive, which restarts with the fallbacks reset.
     */
    public void showLiveStreamInfoErrorDialog() {
        mValvoroTVPlayerListener.onErrorValvoroTVPlayer("Live Stream Info ErrorType", VideoPlayer.ErrorCode.LIVE_STREAM, true);
        if (isAdded()) {
            SimpleDialogFragment messageDialogFragment = new SimpleDialogFragment.Builder()
                    .title(getResources().getString(R.string.video_live_stream_error_title))
                    .content(getResources().getString(R.string.video_live_stream_error_text))
                    .negativeText(getResources().getString(R.string.video_exit_button))
                    .positiveText(getResources().getString(R.string.video_retry_button))
                    .canceledOnTouchOutside(false)
                    .build();
            messageDialogFragment.setTargetFragment(this, 110);
            showDialogSafely(messageDialogFragment, "message_dialog");
        }
    }

    /**
     * Ignored for live content and on the last item. Example with three items: index 0 moves to 1
     * and next stays shown; index 1 moves to 2 and next is hidden. Previous is always shown after
     * the move.
     */
    public void skipNext() {
        if (mConfiguration.getCurrentPlaylist().size() > mConfiguration.getPlaylistIndex() + 1 && !isLiveContent()) {
            mConfiguration.advancePlaylistIndex();
            mConfiguration.setStartPosition(PlaybackPosition.getEmptyPlaybackPosition());
            restartPlayerFromState();
            mValvoroTVPlayerListener.onPlaylistNext();
            vodControls.showPreviousButton();
            if (mConfiguration.getPlaylistIndex() == mConfiguration.getCurrentPlaylist().size() - 1)
                vodControls.hideNextButton();
            else vodControls.showNextButton();
        }
    }

    /**
     * Mirror of skipNext: index 1 moves to 0 and hides previous. The listener is told through
     * onPlaylistNext in this direction too.
     */
    public void skipPrevious() {
        if (mConfiguration.getPlaylistIndex() - 1 >= 0 && !isLiveContent()) {
            mConfiguration.rewindPlaylistIndex();
            mConfiguration.setStartPosition(PlaybackPosition.getEmptyPlaybackPosition());
            restartPlayerFromState();
            mValvoroTVPlayerListener.onPlaylistNext();
            vodControls.showNextButton();
            if (mConfiguration.getPlaylistIndex() == 0)
                vodControls.hidePreviousButton();
            else vodControls.showPreviousButton();
        }
    }

    /**
     * Keeps the current playlist index, so the restart plays whatever item now sits at that index;
     * exceptions from the restart are logged and swallowed.
     */
    public void updatePlaylist(List<PlayListItem> newList) {
        mConfiguration.setCurrentPlaylist(newList);
        hideSkipControls();
        try {
            restartPlayerFromState();
        } catch (Exception e) {
            Loggi.e(logTag, e.getMessage());
        }
    }

    private void cancelLiveStreamInfoRequest() {
        if (liveStreamProvider != null) {
            liveStreamProvider.cancelActiveCall();
            liveStreamProvider = null;
        } else {
            Loggi.d("Current live stream info provider is null. Do nothing.");
        }
    }

    /**
     * The ads SDK type picks the implementation; both get the ad controls, the live or VOD
     * controls matching the content type, URL type, user agent, statistics tracker and player
     * view, and the modern one also gets vastContainer. Other types give null.
     */
    private ValvoroTvPlayerApi createPlayer() {
        ValvoroTvPlayerApi player = null;
        switch (mConfiguration.getAdsSdkType()) {
            case ADS_LEGACY:
                player = new LegacyValvoroTVPlayer(adControls, isLiveContent() ? liveControls : vodControls, mConfiguration.getUrlType(), mConfiguration.getUserAgent(), statisticCallbacks, playerView);
                break;
            case ADS_MODERN:
                player = new ModernValvoroTVPlayer(adControls, isLiveContent() ? liveControls : vodControls, mConfiguration.getUrlType(), mConfiguration.getUserAgent(), statisticCallbacks, vastContainer, playerView);
                break;
            default:
                break;
        }
        return player;
    }

    private void finishActivity() {
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * Example: with only drmFallbackUsed set, the plain MPD URL of the current item is played.
     */
    private SourceInfo buildSourceInfo() {
        if (!drmFallbackUsed) {
            return SourceInfo.createDifferentVideoSourceData(extractMpdUrl(mConfiguration.getCurrentItem().getmVideoMpegDashDrmUrl()));
        } else if (!mpdFallbackUsed) {
            return SourceInfo.createDifferentVideoSourceData(extractMpdUrl(mConfiguration.getCurrentItem().getmVideoMpegDashUrl()));
        } else {
            return SourceInfo.createDifferentVideoSourceData(extractM3u8Url(mConfiguration.getCurrentItem().getmVideoUrl()));
        }
    }

    /**
     * When the device lacks the DRM scheme the exception is printed and drmInfo keeps whatever
     * value it had before.
     */
    private void createDrmInfo() {
        try {
            drmInfo = new DrmInfo(DrmUtils.getDrmUuid("widevine"), mConfiguration.getApiSecureUrl(),null,false);
        } catch (UnsupportedDrmException e) {
            e.printStackTrace();
        }
    }

    private ContentType currentContentType() {
        return mConfiguration.getContentType();
    }

    /**
     * The PlayerView's own controller is turned off because the custom control views drive
     * playback; the ad controls start hidden.
     */
    private void bindControls(View view) {
        liveControls = view.findViewById(R.id.live_stream_controls);
        vodControls = view.findViewById(R.id.vod_video_controls);
        adControls = view.findViewById(R.id.ad_video_controls);
        adControls.gone();

        playerView = view.findViewById(R.id.player_view);
        playerView.setUseController(false);
        playerView.requestFocus();
    }

    /**
     * Logo and progress stay visible until startPlayer hides them.
     */
    private void bindLogoAndProgress(View view) {
        logoView = view.findViewById(R.id.logo_valvoro);
        progressBar = view.findViewById(R.id.progress_bar);
        showLogoAndProgress();
    }

    static ValvoroTVPlayerFragment newInstance(Bundle args) {
        ValvoroTVPlayerFragment fragment = new ValvoroTVPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks a restore so the next start resumes from the saved position. When the state was saved
     * without a player these keys are absent, giving false flags, a null position, index 0 and
     * closing on release.
     */
    private void restoreState(Bundle savedInstanceState) {
        mRestoring = true;
        preRollCompleted = savedInstanceState.getBoolean("pre_roll_completed");
        mConfiguration.setStartPosition((PlaybackPosition) savedInstanceState.getSerializable("video_playback_position"));
        // the playlist position is saved as a long
        mConfiguration.setPlaylistIndex((int) savedInstanceState.getLong("video_playlist_position", 0));
        mMainVideoCompleted = savedInstanceState.getBoolean("main_video_playback_completed");
        closeActivityOnRelease = savedInstanceState.getBoolean("is_need_close_activity_on_release", true);
        Loggi.d(logTag, "onCreate :: playBackPosition=" + mConfiguration.getStartPosition() + " playListPosition=" + mConfiguration.getPlaylistIndex() + " mRestoring=" + mRestoring);
    }

    private void bindBlackoutMessage(View view) {
        blackoutMessageView = view.findViewById(R.id.blackout_default_message);
        blackoutMessageView.setVisibility(View.GONE);
    }

    private void bindDebugInfo(View view) {
        debugInfoView = view.findViewById(R.id.debug_info);
        debugInfoView.setVisibility(View.GONE);
    }

    private void applyCloseArgs(PlayerConfiguration configuration) {
        if (getArguments() != null) {
            configuration.setCloseActivityWhenNegative(getArguments().getBoolean("close_activity_when_negative", true));
        }
    }

    /**
     * Finishes the activity only when nothing has played yet or the main video has completed.
     * Example: pre-roll done, main video running, not completed gives false on both sides, so the
     * activity stays open.
     */
    private void releasePlayer(boolean needToClose) {
        if (mValvoroTVPlayer != null) mValvoroTVPlayer.stop();
        if (needToClose && ((!preRollCompleted && !mainVideoStarted) || mMainVideoCompleted)) {
            finishActivity();
        }
    }

    /**
     * Any open dialog is dismissed before a new player is built. Live content waits for the
     * asynchronous stream info, whose listener calls startPlayer; VOD starts at once. Listeners
     * and skip buttons are set up on the new player either way.
     */
    private void startPlayback() {
        dismissDialogIfExist("message_dialog");

        mValvoroTVPlayer = createPlayer();

        if (playerView != null) mValvoroTVPlayer.setDisplay(playerView);

        if (isLiveContent()) {
            LiveStreamApiDataSource dataSource = LiveStreamApiDataSourceMapper.map(mConfiguration);
            liveStreamProvider = new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), mConfiguration.getConnectTimeout(), mConfiguration.getReadTimeout()), dataSource);
            liveStreamProvider.requestLiveStreamInfo(liveStreamListener);
        } else {
            startPlayer(!mRestoring);
        }

        setupSkipListeners();
        setupMetadataListener();
        configureSkipControls();
    }

    /**
     * For live content the resolver must already exist. Clearing mRestoring here means every later
     * restart starts from the beginning instead of the saved position.
     */
    private void startPlayer(boolean startFromBeginning) {
        updateDrmInfo();
        mRestoring = false;

        if (isLiveContent()) {
            SourceInfo sourceInfo;
            try {
                // An exhausted URL queue throws; the error dialog is shown and no player start
                // happens.
                sourceInfo = mLiveStreamResolver.getActualStreamData();
            } catch (EmptyUrlsQueueException ex) {
                showLiveStreamInfoErrorDialog();
                return;
            }

            List<String> preRollUrls = mLiveStreamResolver.getPreRollUrls();
            // The pre-roll list is replaced by null once the pre-roll has completed or failed.
            PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToLivePlayerDataSource(mLiveStreamResolver, sourceInfo, drmInfo, mConfiguration, startFromBeginning, preRollCompleted ? null : preRollUrls, mGeoInfo, mConfiguration.getStreamCacheTime());
            mValvoroTVPlayer.start(dataSource, completionCallbacks, paused);
        } else {
            List<String> preRollUrls = mConfiguration.getCurrentItem().getmPreRollUrl();
            Loggi.d(logTag, "playBackPosition=" + mConfiguration.getStartPosition());
            PlayerDataSource dataSource = PlayerDataSourceMapper.mapDataToVodPlayerDataSource(buildSourceInfo(), drmInfo, mConfiguration, startFromBeginning, preRollCompleted ? null : preRollUrls, mConfiguration.getStreamCacheTime());
            mValvoroTVPlayer.start(dataSource, completionCallbacks, paused);
        }

        mValvoroTVPlayerListener.onInitValvoroTVPlayer(mValvoroTVPlayer);
        hideSkipControls();
        hideLogoAndProgress();
    }

    /**
     * Falls back to the library's default control layouts when an argument is missing.
     */
    private void applyLayoutArgs(PlayerConfiguration configuration) {
        if (getArguments() != null) {
            configuration.setLiveStreamControlsLayout(getArguments().getInt("arg_res_live_stream_controls", R.layout.layout_live_stream_controls));
            configuration.setVodControlsLayout(getArguments().getInt("arg_res_vod_controls", R.layout.layout_vod_video_controls));
            configuration.setAdControlsLayout(getArguments().getInt("arg_res_ad_controls", R.layout.layout_ad_controls));
        }
    }

    /**
     * Copies every player setting from the arguments, with defaults of 10000 and 15000 for the
     * timeouts, the legacy ads SDK, one try per URL and playlist index 0, then marks the
     * configuration complete.
     */
    private void applyArguments(PlayerConfiguration configuration) {
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            int minRefreshPeriod = 10000;
            configuration.setConnectTimeout(arguments.getInt("arg_connect_timeout", 10000));
            configuration.setReadTimeout(getArguments().getInt("arg_read_timeout", 15000));
            configuration.setAdSendCookies(getArguments().getBoolean("arg_ad_send_cookies", false));
            configuration.setAdfoxGetIdUrl(getArguments().getString("arg_adfox_getid_url", ""));
            configuration.setContentType((ContentType) getArguments().getSerializable("arg_content_type"));
            configuration.setTitle(getArguments().getString("arg_video_title"));
            configuration.setAutoPlaybackAfterResume(getArguments().getBoolean("arg_auto_playback_after_resume", false));
            configuration.setPauseRollDelay(getArguments().getInt("arg_pauseroll_delay", 0));
            configuration.setUserAgent(getArguments().getString("arg_user_agent", ""));
            configuration.setAdsSdkType(getArguments().getSerializable("arg_as_sdk_type") == null ? AdsSdkType.ADS_LEGACY
                    : (AdsSdkType) getArguments().getSerializable("arg_as_sdk_type"));
            configuration.setApiUrl(getArguments().getString("arg_api_url"));
            configuration.setApiAdUrl(getArguments().getString("arg_api_ad_url"));
            configuration.setApiSecureUrl(getArguments().getString("arg_api_secure_url", ""));
            configuration.setHlsSessionUrl(getArguments().getString("arg_api_hls_url"));
            configuration.setApiFormat((ApiFormat) getArguments().getSerializable("arg_api_format"));
            configuration.setUsingAdInjections(getArguments().getBoolean("arg_using_ad_injections", false));
            // The schedule URL and refresh period are read only when ad injections are on.
            if (configuration.isUsingAdInjections()) {
                configuration.setAdInjectionScheduleUrl(getArguments().getString("arg_api_ad_schedule_url"));
                int refreshPeriod = getArguments().getInt("arg_ad_schedule_refresh_period", DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD);
                // the ad schedule is never refreshed more often than every 10 seconds
                configuration.setScheduleRefreshPeriod(refreshPeriod >= 10000 ? refreshPeriod : minRefreshPeriod);
            }
            try {
                // A missing panel playlist becomes an empty list; a failing cast is logged and
                // leaves the playlist unset.
                ArrayList panelPlaylist = (ArrayList) getArguments().getSerializable("arg_panel_video_play_list");
                configuration.setPlaylist(panelPlaylist == null ? new ArrayList() : panelPlaylist);
            } catch (Exception e) {
                Loggi.d(logTag, e.toString());
            }
            // Default source order tried by the live resolver: MPDP, then MPD, then HLS.
            List defaultSourceOrder = new ArrayList<>();
            defaultSourceOrder.add(VideoType.MPDP);
            defaultSourceOrder.add(VideoType.MPD);
            defaultSourceOrder.add(VideoType.HLS);
            List sourceOrder = null;
            try {
                if (getArguments().getSerializable("arg_src_order") != null) {
                    sourceOrder = (ArrayList) getArguments().getSerializable("arg_src_order");
                } else {
                    sourceOrder = defaultSourceOrder;
                }
            } catch (Exception e) {
                Loggi.d(logTag, e.toString());
            }
            // A source order that failed to cast also falls back to the default.
            configuration.setSrcOrder(sourceOrder != null ? sourceOrder : defaultSourceOrder);
            configuration.setMaxTriesPerUrl(getArguments().getInt("arg_url_max_tries", 1));
            configuration.setPlaylistIndex(getArguments().getInt("arg_vod_video_play_list_position", 0));
            try {
                List vodPlaylist = (ArrayList) getArguments().getSerializable("arg_vod_video_play_list");
                configuration.setCurrentPlaylist(vodPlaylist);
                if (vodPlaylist != null) {
                    // The start position comes from the item at the starting index; an index
                    // outside the list throws, is logged, and leaves the start position unset.
                    configuration.setStartPosition(((PlayListItem) vodPlaylist.get(configuration.getPlaylistIndex())).getPlaybackPosition());
                }
            } catch (Exception e) {
                Loggi.d(logTag, e.toString());
            }
            // Marking complete here makes onViewCreated start playback without a remote config.
            configuration.markComplete();
            Loggi.d(logTag, configuration.getContentType().name());
        }
    }

    /**
     * The saved preset becomes the preselected value the next time the quality dialog opens.
     */
    @Override
    public void onPositive(Quality quality, SelectDialogFragment dialog) {
        QualitySettingHelper.saveDefaultQualityPreset(quality);
        mValvoroTVPlayer.setQuality(quality);
    }

    @Override
    public void onCancel(SelectDialogFragment dialog) {
        //nothing
    }

    @Override
    public void onNegative(SelectDialogFragment dialog) {
        //nothing
    }

    /**
     * Animates from the current right padding to the target over DURATION, requesting a layout on
     * every frame.
     */
    private void animateRightPadding(int padding, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getPaddingRight(), padding);
        animator.addUpdateListener(animation -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (Integer) animation.getAnimatedValue(), view.getPaddingBottom());
            view.requestLayout();
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Picks the first part between '#' marks that contains ".mpd". Example: "x.m3u8#y.mpd" gives
     * "y.mpd"; with no such part the whole input is returned, and null gives an empty string.
     */
    private String extractMpdUrl(@Nullable String mpdTwinUrl) {
        String mMpdUrl = mpdTwinUrl;
        if (mpdTwinUrl != null) {
            String[] urlElements = mpdTwinUrl.split("#");
            for (String value : urlElements) {
                if (value.contains(".mpd")) {
                    mMpdUrl = value;
                    break;
                }
            }
        }
        return mMpdUrl == null ? "" : mMpdUrl;
    }

    /**
     * Same split on '#' looking for ".m3u8"; with no match the input comes back unchanged.
     */
    private String extractM3u8Url(@NonNull String m3u8Url) {
        String[] urlElements = m3u8Url.split("#");
        for (String value : urlElements) {
            if (value.contains(".m3u8")) {
                m3u8Url = value;
                break;
            }
        }
        return m3u8Url;
    }

    /**
     * The old player is stopped before a new one replaces it. Live content reuses the current
     * resolver unless a refresh was requested, in which case startPlayer runs from the listener.
     */
    private void restartPlayer(boolean startFromBeginning) {
        Loggi.d(logTag, "restartPlayer");
        if (mValvoroTVPlayer != null) mValvoroTVPlayer.stop();
        mValvoroTVPlayer = createPlayer();

        if (playerView != null) mValvoroTVPlayer.setDisplay(playerView);

        if (isLiveContent()) {
            // needLiveInfoRefresh is cleared before the request is sent, so only one refresh
            // happens per retry. The provider is kept in liveStreamProvider, so onDestroyView
            // can cancel it.
            if (needLiveInfoRefresh) {
                LiveStreamApiDataSource dataSource = LiveStreamApiDataSourceMapper.map(mConfiguration);
                liveStreamProvider = new LiveStreamInfoProvider(RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), mConfiguration.getConnectTimeout(), mConfiguration.getReadTimeout()), dataSource);
                needLiveInfoRefresh = false;
                liveStreamProvider.requestLiveStreamInfo(liveStreamListener);
            } else {
                startPlayer(startFromBeginning);
            }
        } else {
            startPlayer(startFromBeginning);
        }

        setupSkipListeners();
    }

    /**
     * Carriage returns, line feeds and tabs are removed before parsing, and the intent starts only
     * when some installed activity can handle it, so a missing browser does not throw.
     */
    private void openBrowser(String clickThroughURI) {
        Loggi.d(logTag, "Open browser with url = " + clickThroughURI);
        String preparedUrl = clickThroughURI.replaceAll("[\\r\\n\\t]", "").trim();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(preparedUrl));
        if (getActivity() != null && i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(i);
        }
    }

    private void bindVastContainer(View view) {
        vastContainer = view.findViewById(R.id.vastContainer);
    }

    /**
     * Only when the configuration enables debug info.
     */
    private void showTimelineDebug(String timestamp) {
        if (mConfiguration.isShowDebugInfo()) {
            showDebugInfoView();
            debugInfoView.setText(getString(R.string.video_debug_timeline_message, timestamp));
        }
    }

    private void showAdIdDebug(String adId) {
        if (mConfiguration.isShowDebugInfo()) {
            showDebugInfoView();
            debugInfoView.setText(getString(R.string.video_debug_ad_id_message, adId));
        }
    }

    /**
     * Runs once after the next layout pass, then removes itself; when the navigation bar is taller
     * than a quarter of the root height it returns before removal and tries again on the next
     * layout. Example: a portrait phone with a 48 bar gives controls margin 48, quality padding 0
     * and player padding 48; landscape gives 0, 48 and 0; configured paddings replace these, and
     * tablets then force margin 48 and quality padding 0.
     */
    private void applyNavigationBarInsets(View view, final int orientation) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    SystemUiBarSize systemUiBarSize = new SystemUiBarSize(activity);
                    if (systemUiBarSize.getNavigationBarHeight() > view.getRootView().getHeight() / 4)
                        return;
                    // Portrait puts the bar height into the controls margin and the player
                    // padding; landscape puts it into the quality button padding instead.
                    int controlsBottomMargin = orientation == Configuration.ORIENTATION_PORTRAIT ? systemUiBarSize.getNavigationBarHeight() : 0;
                    int qualityRightPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : systemUiBarSize.getNavigationBarHeight();
                    int playerBottomPadding = orientation == Configuration.ORIENTATION_PORTRAIT ? systemUiBarSize.getNavigationBarHeight() : 0;
                    if (ValvoroTVPlayerFragment.this.controlsPadding != -1)
                        controlsBottomMargin = ValvoroTVPlayerFragment.this.controlsPadding;
                    if (ValvoroTVPlayerFragment.this.qualityPadding != -1)
                        qualityRightPadding = ValvoroTVPlayerFragment.this.qualityPadding;
                    if (ValvoroTVPlayerFragment.this.playerPadding != -1)
                        playerBottomPadding = ValvoroTVPlayerFragment.this.playerPadding;
                    if (DeviceChecker.isTablet()) {
                        controlsBottomMargin = systemUiBarSize.getNavigationBarHeight();
                        qualityRightPadding = 0;
                    }
                    if (ValvoroTVPlayerFragment.this.isLiveContent()) {
                        FrameLayout.LayoutParams controlsParams = (FrameLayout.LayoutParams) liveControls.getLayoutParams();
                        animateBottomMargin(controlsParams, controlsBottomMargin, liveControls);
                        animateRightPadding(qualityRightPadding, liveControls.findViewById(R.id.qualityButton));
                    } else {
                        FrameLayout.LayoutParams controlsParams = (FrameLayout.LayoutParams) vodControls.getLayoutParams();
                        animateBottomMargin(controlsParams, controlsBottomMargin, vodControls);
                        animateRightPadding(qualityRightPadding, vodControls.findViewById(R.id.qualityButton));
                    }
                    FrameLayout.LayoutParams adControlsParams = (FrameLayout.LayoutParams) adControls.getLayoutParams();
                    animateBottomMargin(adControlsParams, controlsBottomMargin, adControls);
                    animateBottomPadding(playerBottomPadding, playerView);
                }
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Changes the given layout params object in place on every frame and requests a layout so the
     * new margin applies.
     */
    private void animateBottomMargin(FrameLayout.LayoutParams params, int margin, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(params.bottomMargin, margin);
        animator.addUpdateListener(animation -> {
            params.bottomMargin = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Same animation as animateRightPadding, applied to the bottom padding.
     */
    private void animateBottomPadding(int padding, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getPaddingBottom(), padding);
        animator.addUpdateListener(animation -> {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), (Integer) animation.getAnimatedValue());
            view.requestLayout();
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /**
     * Must run before the player is created, because createPlayer passes the tracker to the
     * player; each call replaces the tracker.
     */
    private void setupTracking(Tracking trackingConfig) {
        TrackingInfo info = TrackingConfigMapper.INSTANCE.mapConfigToInfo(trackingConfig);

        statisticCallbacks = new ValvoroStatisticTracker(info);
    }

    /**
     * The saved quality is preselected. Request code 111 routes the choice to onPositive with a
     * Quality, and the shared tag lets startPlayback dismiss this dialog too.
     */
    private void showQualityDialog(List<Quality> qualities) {
        if (getActivity() == null) return;

        SelectDialogFragment selectDialogFragment = new SelectDialogFragment.Builder()
                .title(getResources().getString(R.string.quality_title))
                .content((ArrayList<Quality>) qualities)
                .defaultValue(QualitySettingHelper.getSavedQuality())
                .negativeText(getResources().getString(R.string.quality_cancel))
                .positiveText(getResources().getString(R.string.quality_ok))
                .canceledOnTouchOutside(true)
                .build();

        selectDialogFragment.setTargetFragment(this, 111);
        showDialogSafely(selectDialogFragment, "message_dialog");

    }

    /**
     * An empty URL is used when there are no arguments. The call is tracked so onDestroyView can
     * cancel it.
     */
    private void fetchRemoteConfig() {
        String url = getArguments() != null
                ? getArguments().getString("arg_remote_config_url", "")
                : "";
        PlayerConfigApi api = RetrofitSimpleClient.getClient().create(PlayerConfigApi.class);
        final Call<JsonRpcResult<Config<RemoteConfig>>> call = api.getRemoteConfig(url);
        pendingCalls.add(call);
        call.enqueue(new Callback<JsonRpcResult<Config<RemoteConfig>>>() {
            @Override
            public void onResponse(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call, @NonNull Response<JsonRpcResult<Config<RemoteConfig>>> response) {
                pendingCalls.remove(call);
                // Playback starts only when the response succeeds, carries a result with a config,
                // and that config is actual; every other outcome shows the remote config error
                // dialog.
                if (response.isSuccessful()) {
                    if (response.body() != null
                            && response.body().getResult() != null
                            && response.body().getResult().getConfig() != null) {
                        RemoteConfig config = response.body().getResult().getConfig();
                        if (config.isActual()) {
                            // The remote values fill the configuration, which is then marked
                            // complete and goes through the same tracking, playlist and playback
                            // steps as a complete configuration in onViewCreated.
                            mConfiguration.applyRemoteConfig(config);
                            Loggi.d(config.toString());
                            mConfiguration.markComplete();
                            setupTracking(mConfiguration.getTracking());
                            setupPlaylistControls();
                            startPlayback();
                        } else {
                            showRemoteConfigErrorDialog();
                        }
                    } else {
                        showRemoteConfigErrorDialog();
                    }
                } else {
                    showRemoteConfigErrorDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<JsonRpcResult<Config<RemoteConfig>>> call, @NonNull Throwable t) {
                Loggi.e("GET_REMOTE_CONFIG_ERROR ", t);
                pendingCalls.remove(call);
                // A call cancelled by onDestroyView is no network failure.
                if (call.isCanceled()) return;
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * Widevine info is built only for live content whose resolver asks for DRM; in every other
     * case the data source gets null.
     */
    private void updateDrmInfo() {
        boolean needDrmInfo = isLiveContent() && mLiveStreamResolver != null && mLiveStreamResolver.isNeedDrmInfo();
        if (needDrmInfo) {
            createDrmInfo();
        } else {
            drmInfo = null;
        }
    }

    /**
     * Each call moves one step along DRM MPD, then plain MPD, then HLS; a call after HLS stops
     * playback. For live content the flags do not change the source, so the third call stops.
     */
    private void switchToNextFallback() {
        if(!drmFallbackUsed) {
            drmFallbackUsed = true;
        } else if(!mpdFallbackUsed) {
            mpdFallbackUsed = true;
        } else {
            stopWithError();
        }
    }

    /**
     * Needs a non-null player. Nulling it tells onMainVideoPlaybackError not to restart; the same
     * live stream error dialog is shown for VOD and live content.
     */
    private void stopWithError() {
        mValvoroTVPlayer.stop();
        mValvoroTVPlayer = null;
        showLiveStreamInfoErrorDialog();
    }
}
