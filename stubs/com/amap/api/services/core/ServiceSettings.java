// Plain stand-in for AMap's ServiceSettings, written for this app (not the real SDK).
package com.amap.api.services.core;

/** The language is only kept; the local POI file has one language. */
public final class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();

    private String language = "zh-CN";

    private ServiceSettings() {
    }

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
