/*
 * Parses the config row; the no-argument form leaves both fields empty, and a row without a second
 * field gets an empty displayMode.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of config.csv: region,displayMode. The region code turns on the final result sort
 * ("HK" or "TB"); a non-empty displayMode lists stations with their secondary-language name.
 */
public class Config {
    public String region = "";
    public String displayMode = "";

    public Config() {}

    public Config(String line) {
        String[] f = StringUtils.splitCsvLine(line);
        region = f[0];
        displayMode = f.length > 1 ? f[1] : "";
    }
}
