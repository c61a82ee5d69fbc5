/*
 * Mutable settings holder for the player. Code gets an instance only through create() and fills it
 * field by field with setters or in bulk from a RemoteConfig through applyRemoteConfig. That
 * method replaces missing lists with empty ones and zero timeouts or periods with defaults. It
 * also keeps playback progress: the full and current playlists, an index into the current playlist
 * moved by advance and rewind, and a progress state. Setting the content type also sets the URL
 * type through applyUrlType.
 */
package ru.welsavia.channelone.tv1player.player;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.entities.ContentType;
import ru.welsavia.channelone.tv1player.entities.PlayListItem;
import ru.welsavia.channelone.tv1player.player.model.VideoType;
import ru.welsavia.channelone.tv1player.player.model.ValvoroPlayerMetaInfo;
import ru.welsavia.channelone.tv1player.util.PlaybackPosition;

public class PlayerConfiguration {
    private AdsSdkType adsSdkType;
    private String adfoxGetIdUrl;
    private boolean usingAdInjections;
    private boolean autoPlaybackAfterResume;
    private boolean adSendCookies;
    private int pauseRollDelay;
    private String userAgent;

    private ApiFormat apiFormat;
    private String apiUrl;
    private List<String> apiUrls;
    private String apiSecureUrl;
    private String apiAdUrl;
    private List<String> apiAdUrls;
    private String title;
    /**
     * Defaults to true, and applyRemoteConfig does not change it.
     */
    private boolean closeActivityWhenNegative = true;
    private int connectTimeout;
    private int readTimeout;
    private String adInjectionScheduleUrl;
    private List<String> adInjectionScheduleUrls;
    private int scheduleRefreshPeriod;
    /**
     * Remains null until setContentType runs; the contentType field initializer does not set it.
     */
    private ValvoroPlayerMetaInfo.UrlType urlType;

    private PlaybackPosition startPosition;
    /**
     * Starts as IN_PROGRESS; markComplete moves it to COMPLETE, and no method here moves it back.
     */
    private ProgressState state = ProgressState.IN_PROGRESS;
    private ContentType contentType = ContentType.LIVE;
    private Tracking tracking;

    private List<PlayListItem> playlist;
    private List<PlayListItem> currentPlaylist;
    /**
     * Index into currentPlaylist, not into playlist.
     */
    private int playlistIndex;

    private boolean showDebugInfo;
    /**
     * bufferTime, skipLimit, retryDelay, the layout ints and startPosition are set only through
     * setters and stay 0 or null otherwise.
     */
    private int bufferTime;
    private int skipLimit;

    private List<VideoType> srcOrder;
    private int maxTriesPerUrl;
    private String hlsSessionUrl;
    private List<String> hlsSessionUrls;
    private String restrictionsApiUrl;
    private List<String> restrictionsApiUrls;
    private String restrictionsReplacementUrl;
    private long restrictionsRefreshPeriod;

    private int streamCacheTime;
    @Nullable
    private List<String> proxyTypeIpList;
    private int retryDelay;
    private boolean enableTnsHeartbeatDuringAds;

    private int liveStreamControlsLayout;
    private int vodControlsLayout;
    private int adControlsLayout;

    enum ProgressState {
        IN_PROGRESS,
        COMPLETE
    }

    /**
     * Private, so instances come only from create().
     */
    private PlayerConfiguration() { }

    static PlayerConfiguration create() {
        return new PlayerConfiguration();
    }

    void applyRemoteConfig(RemoteConfig remoteConfig) {
        // Resets the content type to LIVE, and with it the URL type, every time a remote config is
        // applied.
        setContentType(ContentType.LIVE);

        // A null user agent becomes "".
        userAgent = remoteConfig.getUserAgent() == null ? "" : remoteConfig.getUserAgent();

        adSendCookies = remoteConfig.isAdSendCookies();

        adfoxGetIdUrl = remoteConfig.getAdfoxGetIdUrl();

        title = remoteConfig.getTitle();
        apiUrl = remoteConfig.getApiUrl();
        // Null URL lists are replaced with new empty lists, so these getters return non-null after
        // this call; restrictionsApiUrls is copied as is and may stay null.
        apiUrls = remoteConfig.getApiUrls() == null ? new ArrayList<>() : remoteConfig.getApiUrls();
        apiAdUrl = remoteConfig.getApiAdUrl();
        apiAdUrls = remoteConfig.getApiAdUrls() == null ? new ArrayList<>() : remoteConfig.getApiAdUrls();
        hlsSessionUrl = remoteConfig.getHlsSessionUrl();
        hlsSessionUrls = remoteConfig.getHlsSessionUrls() == null ? new ArrayList<>() : remoteConfig.getHlsSessionUrls();
        apiFormat = remoteConfig.getApiFormat();
        // A null secure URL becomes "".
        apiSecureUrl = (remoteConfig.getApiSecureUrl() != null) ? remoteConfig.getApiSecureUrl() : "";

        pauseRollDelay = remoteConfig.getPauseRollDelay();

        usingAdInjections = remoteConfig.isUsingAdInjections();
        // When injections are off, the schedule URL, the URL list and the refresh period keep
        // whatever values they had before.
        if (usingAdInjections) {
            adInjectionScheduleUrl = remoteConfig.getAdInjectionScheduleUrl();
            adInjectionScheduleUrls = remoteConfig.getAdInjectionScheduleUrls() == null ? new ArrayList<>() : remoteConfig.getAdInjectionScheduleUrls();
            // A zero refresh period falls back to 20000; for example, 0 gives 20000 and 30000
            // stays 30000.
            scheduleRefreshPeriod = remoteConfig.getScheduleRefreshPeriod() != 0 ? remoteConfig.getScheduleRefreshPeriod() : DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD;
        }
        autoPlaybackAfterResume = remoteConfig.isAutoPlaybackAfterResume();
        // Zero timeouts fall back to 10000 for connect and 15000 for read.
        connectTimeout = remoteConfig.getConnectTimeout() != 0 ? remoteConfig.getConnectTimeout() : 10 * 1000;
        readTimeout = remoteConfig.getReadTimeout() != 0 ? remoteConfig.getReadTimeout() : 15 * 1000;

        showDebugInfo = remoteConfig.isShowDebugInfo();
        tracking = remoteConfig.getTracking();
        srcOrder = remoteConfig.getSrcOrder();
        maxTriesPerUrl = remoteConfig.getMaxTriesForOneUrl();
        restrictionsApiUrl = remoteConfig.getRestrictionsApiUrl();
        restrictionsApiUrls = remoteConfig.getRestrictionsApiUrls();
        restrictionsReplacementUrl = remoteConfig.getRestrictionsReplacementUrl();
        // Copied as is; the restriction period constants in DefaultValues are not applied here.
        restrictionsRefreshPeriod = remoteConfig.getRestrictionsRefreshPeriod();
        proxyTypeIpList = remoteConfig.getProxyTypeIpList();
        // A null cache time becomes -1.
        streamCacheTime = remoteConfig.getCacheTimeStream() != null ? remoteConfig.getCacheTimeStream() : -1;
        adsSdkType = remoteConfig.getAdsEngine();
        enableTnsHeartbeatDuringAds = remoteConfig.isEnableTnsHeartbeatDuringAds();
    }

    void markComplete() {
        state = ProgressState.COMPLETE;
    }

    Tracking getTracking() {
        return tracking;
    }

    ValvoroPlayerMetaInfo.UrlType getUrlType() {
        return urlType;
    }

    void setContentType(ContentType contentType) {
        this.contentType = contentType;
        applyUrlType(contentType);
    }

    String getUserAgent() {
        return userAgent;
    }

    String getTitle() {
        return title;
    }

    List<PlayListItem> getCurrentPlaylist() {
        // Created on first use and kept, so callers can fill the returned list in place.
        if (currentPlaylist == null) currentPlaylist = new ArrayList<>();
        return currentPlaylist;
    }

    void advancePlaylistIndex() {
        // No bounds check here or in rewindPlaylistIndex; getCurrentItem relies on the index being
        // within currentPlaylist.
        playlistIndex++;
    }

    boolean isAdSendCookies() {
        return adSendCookies;
    }

    boolean isAutoPlaybackAfterResume() {
        return autoPlaybackAfterResume;
    }

    boolean isCloseActivityWhenNegative() {
        return closeActivityWhenNegative;
    }

    boolean isEnableTnsHeartbeatDuringAds() {
        return enableTnsHeartbeatDuringAds;
    }

    boolean isShowDebugInfo() {
        return showDebugInfo;
    }

    boolean isUsingAdInjections() {
        return usingAdInjections;
    }

    void setAutoPlaybackAfterResume(boolean autoPlaybackAfterResume) {
        this.autoPlaybackAfterResume = autoPlaybackAfterResume;
    }

    void setPauseRollDelay(int pauseRollDelay) {
        this.pauseRollDelay = pauseRollDelay;
    }

    AdsSdkType getAdsSdkType() {
        return adsSdkType;
    }

    void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    void setSkipLimit(int skipLimit) {
        this.skipLimit = skipLimit;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public List<String> getAdInjectionScheduleUrls() {
        return adInjectionScheduleUrls;
    }

    public List<String> getApiAdUrls() {
        return apiAdUrls;
    }

    public List<String> getApiUrls() {
        return apiUrls;
    }

    public List<String> getHlsSessionUrls() {
        return hlsSessionUrls;
    }

    public String getRestrictionsApiUrl() {
        return restrictionsApiUrl;
    }

    public List<String> getRestrictionsApiUrls() {
        return restrictionsApiUrls;
    }

    public long getRestrictionsRefreshPeriod() {
        return restrictionsRefreshPeriod;
    }

    public String getRestrictionsReplacementUrl() {
        return restrictionsReplacementUrl;
    }

    void setBufferTime(int bufferTime) {
        this.bufferTime = bufferTime;
    }

    int getStreamCacheTime() {
        return streamCacheTime;
    }

    ProgressState getState() {
        return state;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    ContentType getContentType() {
        return contentType;
    }

    PlayListItem getCurrentItem() {
        // Reads the field directly rather than through the lazy getter, so currentPlaylist must
        // already be set or created, and List.get throws for an index out of range.
        return currentPlaylist.get(playlistIndex);
    }

    String getHlsSessionUrl() {
        return hlsSessionUrl;
    }

    int getMaxTriesPerUrl() {
        return maxTriesPerUrl;
    }

    List<PlayListItem> getPlaylist() {
        // Created on first use and kept, like currentPlaylist.
        if (playlist == null) playlist = new ArrayList<>();
        return playlist;
    }

    int getPauseRollDelay() {
        return pauseRollDelay;
    }

    int getPlaylistIndex() {
        return playlistIndex;
    }

    PlaybackPosition getStartPosition() {
        return startPosition;
    }

    @Nullable
    List<String> getProxyTypeIpList() {
        return proxyTypeIpList;
    }

    int getReadTimeout() {
        return readTimeout;
    }

    int getSkipLimit() {
        return skipLimit;
    }

    int getRetryDelay() {
        return retryDelay;
    }

    int getBufferTime() {
        return bufferTime;
    }

    int getScheduleRefreshPeriod() {
        return scheduleRefreshPeriod;
    }

    List<VideoType> getSrcOrder() {
        return srcOrder;
    }

    private void applyUrlType(ContentType type) {
        // VOD_NEWS falls through to VOD_VIDEO, so both map to VOD; any content type not listed
        // leaves urlType unchanged.
        switch (type) {
            case LIVE: urlType = ValvoroPlayerMetaInfo.UrlType.LIVE; break;
            case VOD_NEWS: //пока одинаковы урлы для news и video
            case VOD_VIDEO: urlType = ValvoroPlayerMetaInfo.UrlType.VOD; break;
            case CHANNEL_VIDEO: urlType = ValvoroPlayerMetaInfo.UrlType.CHANNEL; break;
        }
    }

    void setApiAdUrl(String apiAdUrl) {
        this.apiAdUrl = apiAdUrl;
    }

    void setApiSecureUrl(String apiSecureUrl) {
        this.apiSecureUrl = apiSecureUrl;
    }

    String getApiAdUrl() {
        return apiAdUrl;
    }

    ApiFormat getApiFormat() {
        return apiFormat;
    }

    void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }

    void setTitle(String title) {
        this.title = title;
    }

    void setScheduleRefreshPeriod(int scheduleRefreshPeriod) {
        this.scheduleRefreshPeriod = scheduleRefreshPeriod;
    }

    void setApiFormat(ApiFormat apiFormat) {
        this.apiFormat = apiFormat;
    }

    void setCurrentPlaylist(List<PlayListItem> list) {
        this.currentPlaylist = list;
    }

    void setUsingAdInjections(boolean usingAdInjections) {
        this.usingAdInjections = usingAdInjections;
    }

    void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    void setHlsSessionUrl(String hlsSessionUrl) {
        this.hlsSessionUrl = hlsSessionUrl;
    }

    String getApiSecureUrl() {
        return apiSecureUrl;
    }

    String getApiUrl() {
        return apiUrl;
    }

    void setAdsSdkType(AdsSdkType type) {
        this.adsSdkType = type;
    }

    String getAdfoxGetIdUrl() {
        return adfoxGetIdUrl;
    }

    void setPlaylistIndex(int currentIndex) {
        this.playlistIndex = currentIndex;
    }

    void setAdInjectionScheduleUrl(String adInjectionScheduleUrl) {
        this.adInjectionScheduleUrl = adInjectionScheduleUrl;
    }

    void setCloseActivityWhenNegative(boolean closeActivityWhenNegative) {
        this.closeActivityWhenNegative = closeActivityWhenNegative;
    }

    void setPlaylist(List<PlayListItem> playlist) {
        this.playlist = playlist;
    }

    String getAdInjectionScheduleUrl() {
        return adInjectionScheduleUrl;
    }

    void setStartPosition(PlaybackPosition position) {
        this.startPosition = position;
    }

    void setAdfoxGetIdUrl(String adfoxGetIdUrl) {
        this.adfoxGetIdUrl = adfoxGetIdUrl;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    void setSrcOrder(List<VideoType> srcOrder) {
        this.srcOrder = srcOrder;
    }

    void setAdSendCookies(boolean adSendCookies) {
        this.adSendCookies = adSendCookies;
    }

    void setMaxTriesPerUrl(int maxTriesPerUrl) {
        this.maxTriesPerUrl = maxTriesPerUrl;
    }

    void rewindPlaylistIndex() {
        // Can take the index below 0 if called when it is already 0.
        playlistIndex--;
    }

    int getLiveStreamControlsLayout() {
        return liveStreamControlsLayout;
    }

    void setLiveStreamControlsLayout(int liveStreamControlsLayout) {
        this.liveStreamControlsLayout = liveStreamControlsLayout;
    }

    int getVodControlsLayout() {
        return vodControlsLayout;
    }

    void setVodControlsLayout(int vodControlsLayout) {
        this.vodControlsLayout = vodControlsLayout;
    }

    int getAdControlsLayout() {
        return adControlsLayout;
    }

    void setAdControlsLayout(int adControlsLayout) {
        this.adControlsLayout = adControlsLayout;
    }
}
