/*
 * Parses one language row into its code and two locale names by field position; a row with fewer
 * than three fields throws.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of lang.csv: code,primaryLocale,secondaryLocale.
 */
public class Lang {
    public String code;
    public String primaryLocale;
    public String secondaryLocale;

    public Lang(String line) {
        String[] f = StringUtils.splitCsvLine(line);
        code = f[0];
        primaryLocale = f[1];
        secondaryLocale = f[2];
    }
}
