/*
 * Holds one station's timing record: a station code, optional start and end minute counts, and an
 * update timestamp. Its queries classify the record by which times are set and how they compare.
 * The CSV constructor fills only the code, end minutes and update time, so such a record reads as
 * hasEndOnly until startMinutes is assigned.
 */
package com.jalvovia.metromanhk.model;

import lib.common.util.StringUtils;
import lib.common.util.TimeFormatter;
import lib.common.util.TextFormatter;

import com.jalvovia.metromanhk.common.AppSettings;

/**
 * Time entry for a station.
 *
 * 每個站點的時間資料。
 */
public class StopTime {

    public String   stationCode;
    public Integer  startMinutes;
    public Integer  endMinutes;
    public Long     updateTime;

    /** 空建構子 */
    public StopTime() {}

    /**
     * 從字串解析站點代號、分鐘與更新時間；startMinutes 保持為 null。
     */
    public StopTime(String raw) {
        // Needs at least three CSV fields; fewer raise ArrayIndexOutOfBoundsException. A
        // non-numeric second or third field raises NumberFormatException.
        String[] parts = StringUtils.splitCsvLine(raw);
        this.stationCode  = parts[0];
        this.startMinutes = null;
        this.endMinutes   = Integer.parseInt(parts[1]);
        this.updateTime   = Long.parseLong(parts[2]);
    }

    // ── Derived helpers / 衍生查詢 ──────────────────────────────

    /** 站點本地化名稱。 */
    public String getStationName() {
        return AppSettings.cityDisplayName(stationCode);
    }

    /** 格式化的時間字串（用於 UI 顯示）。 */
    public String getDisplayText() {
        // With an end time, the text is the end minutes over the update time, and startMinutes is
        // not shown. Without one, it falls back to startMinutes or an empty string.
        if (endMinutes == null) {
            return startMinutes == null ? "" : TextFormatter.format(String.valueOf(startMinutes));
        }
        return StringUtils.format("%s\n%s",
                TextFormatter.format(String.valueOf(endMinutes)),
                TimeFormatter.format(updateTime));
    }

    /** 兩個時間都無資料。 */
    public boolean isEmpty() {
        return startMinutes == null && endMinutes == null;
    }

    /** 只有 endMinutes 有值。 */
    public boolean hasEndOnly() {
        return startMinutes == null && endMinutes != null;
    }

    /** startMinutes 有值，且 endMinutes 為空或不大於 startMinutes。 */
    public boolean isPast() {
        return startMinutes != null && (endMinutes == null || startMinutes >= endMinutes);
    }

    /** 兩個時間都有值，且 startMinutes 小於 endMinutes。 */
    public boolean isUpcoming() {
        return startMinutes != null && endMinutes != null && startMinutes < endMinutes;
    }
}
