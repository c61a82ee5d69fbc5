package ru.welsavia.channelone.tv1player.entities;

import java.util.UUID;

/**
 * What the player needs to open a DRM session: the scheme, the licence server and optional key
 * request properties given as {key1, value1, key2, value2, ...}.
 */
public class DrmInfo {

    private final UUID drmSchemeUuid;
    private final String drmLicenseUrl;
    private final String[] drmKeyRequestProperties;
    private final boolean drmMultiSession;

    public DrmInfo(UUID drmSchemeUuid, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean drmMultiSession) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.drmMultiSession = drmMultiSession;
    }

    public UUID getDrmSchemeUuid() {
        return drmSchemeUuid;
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public String[] getDrmKeyRequestProperties() {
        return drmKeyRequestProperties;
    }
}
