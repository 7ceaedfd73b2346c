/*
 * Holds one language's station details as text; the no-argument form gives all fields empty, and
 * the row form reads six fields by position.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * Station information in one language, a row of info_cn.csv, info_tw.csv or info_en.csv:
 * code,name,address,phone,openTime,notes. Blank fields read as "".
 */
public class Station3 {
    public String code = "";
    public String name = "";
    public String address = "";
    public String phone = "";
    public String openTime = "";
    public String notes = "";

    public Station3() {}

    public Station3(String line) {
        // Six fields are required; a shorter row throws.
        String[] f = StringUtils.splitCsvLine(line);
        code = f[0];
        name = f[1];
        address = f[2];
        phone = f[3];
        openTime = f[4];
        notes = f[5];
    }
}
