// Plain stand-in for AMap's InputtipsQuery, written for this app (not the real SDK).
package com.amap.api.services.help;

public class InputtipsQuery {
    final String keyword;
    final String city;
    boolean cityLimit;

    /** city is a city code such as HKG, matched against the POI file's city column. */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }

    /** When true, only places in the query's city are returned. */
    public void setCityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
    }
}
