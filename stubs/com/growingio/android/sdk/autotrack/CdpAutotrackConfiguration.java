// Stand-in for the GrowingIO analytics SDK (not served): plain, recording what it is given.
package com.growingio.android.sdk.autotrack;

import java.util.ArrayList;
import java.util.List;

public class CdpAutotrackConfiguration {
    private final String projectId;
    private final String urlScheme;
    private String dataCollectionServerHost;
    private String dataSourceId;
    private boolean debugEnabled;
    private final List<Object> preloadComponents = new ArrayList<>();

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

    public CdpAutotrackConfiguration setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
        return this;
    }

    public CdpAutotrackConfiguration addPreloadComponent(Object component) {
        preloadComponents.add(component);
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

    public List<Object> getPreloadComponents() {
        return preloadComponents;
    }
}
