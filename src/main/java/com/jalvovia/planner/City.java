/*
 * Parses one city row by field position into public fields, turning the two coordinates into
 * doubles.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of mmcity.csv: code,currency,currencySymbol,latitude,longitude,qqAppId,qqSplashPosId,
 * qqInterstitialPosId,gmsAppId,gmsAdUnitId.
 */
public class City {
    public String code;
    public String currency;
    public String currencySymbol;
    public double latitude;
    public double longitude;
    public String qqAppId;
    public String qqSplashPosId;
    public String qqInterstitialPosId;
    public String gmsAppId;
    public String gmsAdUnitId;

    public City(String line) {
        // Fields are taken by position, so a row with fewer than ten fields throws, and
        // non-numeric coordinates throw NumberFormatException from parseDouble.
        String[] f = StringUtils.splitCsvLine(line);
        code = f[0];
        currency = f[1];
        currencySymbol = f[2];
        latitude = Double.parseDouble(f[3]);
        longitude = Double.parseDouble(f[4]);
        qqAppId = f[5];
        qqSplashPosId = f[6];
        qqInterstitialPosId = f[7];
        gmsAppId = f[8];
        gmsAdUnitId = f[9];
    }
}
