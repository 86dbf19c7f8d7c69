// Stand-in for the GrowingIO analytics SDK (not served): holds the configuration the app builds.
package com.growingio.android.sdk.autotrack;

public class CdpAutotrackConfiguration {
    private final String projectId;
    private final String urlScheme;
    private String dataCollectionServerHost;
    private String dataSourceId;

    public CdpAutotrackConfiguration(String projectId, String urlScheme) {
        this.projectId = projectId;
        this.urlScheme = urlScheme;
    }

    public CdpAutotrackConfiguration setDataCollectionServerHost(String host) {
        dataCollectionServerHost = host;
        return this;
    }

    public CdpAutotrackConfiguration setDataSourceId(String id) {
        dataSourceId = id;
        return this;
    }

    /**
     * Ignores the flag, which the GrowingIO SDK keeps.
     */
    public CdpAutotrackConfiguration setDebugEnabled(boolean enabled) {
        return this;
    }

    /**
     * Drops the component, which the SDK registers.
     */
    public CdpAutotrackConfiguration addPreloadComponent(Object component) {
        return this;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getUrlScheme() {
        return urlScheme;
    }

    public String getDataCollectionServerHost() {
        return dataCollectionServerHost;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }
}
