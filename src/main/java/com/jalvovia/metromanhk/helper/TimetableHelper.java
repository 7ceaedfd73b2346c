/*
 * Static helpers that turn the shared TransitData tables into what a timetable screen shows: a
 * station header, a sectioned station list, search filtering, a service-hours summary and
 * departures grouped by hour. Lines and stations travel as parallel lists, where entry i of the
 * station list holds the stations of line i. filterBySearch and collectLines fill caller-owned
 * lists in that shape, buildTable turns them into a SectionListAdapter, and findEntry maps a list
 * position back to a station. Departure data is reached through findRecord, which picks the Link
 * for a station and way; that Link's first and last indices bound a range in the weekday or
 * weekend Schedule table.
 */
package com.jalvovia.metromanhk.helper;

import lib.common.util.BitmapUtils;
import lib.common.util.StringUtils;

import android.text.SpannableStringBuilder;

import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.adapter.SectionListAdapter;
import com.jalvovia.planner.Line;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Schedule;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.Link;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class TimetableHelper {

    /**
     * Produces two lines: the station name, then the name of the line that owns the way (found
     * through the way's line2Index) with the way name in brackets; TransitData.getWay must resolve
     * wayId.
     */
    public static SpannableStringBuilder buildHeader(int siteId,int wayId) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        // Station name
        BitmapUtils.appendText(str, StationNames.stationNameById(siteId), 16, null);
        BitmapUtils.appendText(str, "\n", 16, null);

        // Line name with platform name in brackets
        BitmapUtils.appendText(str, StringUtils.format("%s(%s)", StationNames.lineNameById(TransitData.getWay(wayId).line2Index), StationNames.wayNameById(wayId)), 14, null);

        return str;
    }
    public static SpannableStringBuilder buildSpannedText(String str) {
        SpannableStringBuilder sstr = new SpannableStringBuilder();
        // Paragraphs are cut on "<;>" and the lines within each paragraph on "<n>". Every
        // paragraph, the last included, ends with a blank line, so "A<n>B<;>C" becomes
        // "A\nB\n\nC\n\n".
        String[] s1 = StringUtils.split(str, "<;>");
        for (String x : s1) {
            String[] s2 = StringUtils.split(x, "<n>");
            for (int j = 0; j < s2.length; j++) {
                if (j == 0) {
                    BitmapUtils.appendText(sstr, s2[j], 16, null);
                } else {
                    BitmapUtils.appendText(sstr, "\n", 16, null);
                    BitmapUtils.appendText(sstr, s2[j], 16, null);
                }
            }
            BitmapUtils.appendText(sstr, "\n\n", 16, null);
        }

        return sstr;
    }
    /**
     * Maps a flat list position to a section and an offset inside it, so stations must have the
     * same section layout as the adapter. A negative section or offset yields null rather than an
     * index lookup.
     */
    public static Station2 findEntry(SectionListAdapter adapter,List<List<Station2>> stations,int position) {
        int section = adapter.getSectionForPosition(position);
        int index = adapter.getOffsetInSection(position);
        if (section >= 0 && index >= 0) {
            return stations.get(section).get(index);
        } else {
            return null;
        }
    }

    // Build display lists
    public static SectionListAdapter buildTable(List<Line2> lines, List<List<Station2>> stations) {
        // An empty display mode gives single-name rows. Any other value adds the secondary station
        // name as a second field, and the adapter is built with 2 instead of 1 to match.
        String mDisplayMode = TransitData.settings.displayMode;
        SectionListAdapter listAdapter;
        if (StringUtils.isEmpty(mDisplayMode)) {
            listAdapter = new SectionListAdapter(1);
        } else {
            listAdapter = new SectionListAdapter(2);
        }
        for (int i=0;i<lines.size();i++) {
            Line2 line = lines.get(i);
            // A line id of Integer.MIN_VALUE marks a history section, titled with the localised
            // "History" text rather than a line name.
            if (line.id == Integer.MIN_VALUE) {
                listAdapter.addSection(TransitData.getLangName("History"));
            } else {
                listAdapter.addSection(StationNames.lineNameById(line.id));
            }

            // stations.get(i) pairs with lines.get(i), so stations needs at least as many entries
            // as lines.
            for (Station2 station:stations.get(i)) {
                String dispName = StationNames.stationNameById(station.id);
                if (StringUtils.isEmpty(mDisplayMode)) {
                    listAdapter.addItem(dispName);
                } else {
                    listAdapter.addItem(dispName, StationNames.secondaryStationNameById(station.id));
                }
            }
        }

        return listAdapter;
    }

    // Helper methods
    private static String parseMinutesToString(int min) {
        // Minutes past midnight may run beyond one day, and the hour wraps modulo 24: 1505 gives
        // 25 % 24 = 1 and 5 minutes, so "01:05".
        int iHour = min / 60 % 24;
        int iMinute = min % 60;

        return StringUtils.format("%02d:%02d", iHour, iMinute);
    }
    /**
     * type 0 reads weekday schedules and type 1 weekend ones. Any other type, a missing Link or a
     * -1 index leaves the empty string. Otherwise the result spans the departures of the first and
     * last schedule entries, like "06:00 - 00:30".
     */
    private static String getTimeSpan(int type,Station2 wayobj,Line way) {
        String timeSpan = "";
        Link dep = findRecord(wayobj.id, way.id);
        if (dep!=null) {
            if (type == 0) {
                if (dep.weekdayFirst!=-1 && dep.weekdayLast!=-1) {
                    Schedule obj1 = TransitData.getWeekday(dep.weekdayFirst);
                    Schedule obj2 = TransitData.getWeekday(dep.weekdayLast);
                    timeSpan = StringUtils.format("%s - %s", parseMinutesToString(obj1.departure),
                            parseMinutesToString(obj2.departure));
                }
            } else if (type == 1) {
                if (dep.weekendFirst != -1 && dep.weekendLast != -1) {
                    Schedule obj1 = TransitData.getWeekend(dep.weekendFirst);
                    Schedule obj2 = TransitData.getWeekend(dep.weekendLast);
                    timeSpan = StringUtils.format("%s - %s", parseMinutesToString(obj1.departure),
                            parseMinutesToString(obj2.departure));
                }
            }
        }
        return timeSpan;
    }
    /**
     * Picks the text by which spans exist: weekdays only, holidays only, or both with labels. When
     * both spans are equal it gives one unlabelled span, and when neither exists it gives the
     * empty string.
     */
    public static String describeServiceDays(Station2 w,Line way) {
        String wd = getTimeSpan(0,w,way);
        String we = getTimeSpan(1,w,way);

        String serviceDays = "";
        if (StringUtils.isEmpty(wd) && StringUtils.isEmpty(we)) {
           serviceDays = "";
        } else if (StringUtils.isEmpty(we)) {
            serviceDays = StringUtils.format("%s %s", TransitData
                    .getLangName("Weekdays"), wd);
        } else if (StringUtils.isEmpty(wd)) {
            serviceDays = StringUtils.format("%s %s", TransitData
                    .getLangName("Holidays"), we);
        } else {
            if (StringUtils.equals(wd, we)) {
		        serviceDays = wd;
            } else {
                serviceDays = StringUtils.format("%s %s / %s %s",
                TransitData.getLangName("Weekdays"),wd,
                TransitData.getLangName("Holidays"),
                we);
            }
        }

        return serviceDays;
    }
    private static List<Integer> listMinutes(Link dep,int type) {
        List<Integer> minutes = new ArrayList<>();

        if (dep!=null) {
            if (type == 0) {

                if (dep.weekdayFirst!=-1 && dep.weekdayLast!=-1) {
                    // The range includes both ends, so first 10 and last 12 read three schedules,
                    // kept in table order.
                    for (int i = dep.weekdayFirst; i <= dep.weekdayLast; i++) {
                        Schedule obj = TransitData.getWeekday(i);
                        minutes.add(obj.departure);

                    }
                }
            } else if (type == 1) {
                if (dep.weekendFirst != -1 && dep.weekendLast != -1) {
                    for (int i = dep.weekendFirst; i <= dep.weekendLast; i++) {
                        Schedule obj = TransitData.getWeekend(i);
                        minutes.add(obj.departure);

                    }
                }
            }
        }

        return minutes;
    }
    public static void splitByHour(int type,int siteId,int wayId,List<String> sHour,List<List<String>> sMinute) {
        sHour.clear();
        sMinute.clear();

        Link dep = findRecord(siteId, wayId);
        List<Integer> minutes = listMinutes(dep,type);

        List<String> hours = new ArrayList<>();
        List<List<String>> minutes1 = new ArrayList<>();
        // Each hour string collects its minutes in arrival order, and hours appear in order of
        // first sighting, found by string comparison. Hours use "%d", so they read "5", not "05".
        for (int i:minutes) {
            int iHour = i / 60 % 24;
            int iMinute = i % 60;

            String sHourItem = StringUtils.format("%d", iHour);
            String sMinuteItem = StringUtils.format("%02d", iMinute);
            if (!hours.contains(sHourItem)) {
                hours.add(sHourItem);

                List<String> list = new ArrayList<>();
                minutes1.add(list);
            }

            int pos = hours.indexOf(sHourItem);
            List<String> list = minutes1.get(pos);
            list.add(sMinuteItem);
        }

        // rearrange: hours from 2 onward first, hours 0 and 1 last
        for (int i=0;i<hours.size();i++) {
            if (Integer.parseInt(hours.get(i))>=2) {
                sHour.add(hours.get(i));
                sMinute.add(minutes1.get(i));
            }
        }

        for (int i=0;i<hours.size();i++) {
            if (Integer.parseInt(hours.get(i))<2) {
                sHour.add(hours.get(i));
                sMinute.add(minutes1.get(i));
            }
        }
    }
    public static void collectLines(Station2 w,List<Line2> wl,
                                    List<List<Line>> arr) {
        // Both output lists are cleared and refilled in step, so wl.get(i) is the line whose
        // serving ways are in arr.get(i). Lines from SearchState.lineList with no serving way are
        // left out.
        wl.clear();
        arr.clear();

        List<Line2> lines = SearchState.lineList;
        for (Line2 line:lines) {

            List<Line> newWays = new ArrayList<>();
            for (Line way:TransitData.ways) {
                if (way.line2Index==line.id) {
                    if (!servesStop(way, w.id)) {
                        continue;
                    }

                    newWays.add(way);
                }
            }

            if (newWays.size()>0) {
                wl.add(line);
                arr.add(newWays);
            }
        }
    }
    /**
     * A way serves a station only if the station is in its stationIds and some Link departs from
     * that station on this way. A station that is listed but has no departing link fails the
     * second test.
     */
    private static boolean servesStop(Line platform, int siteId) {
        if (!platform.stationIds.contains(siteId)) {
            return false;
        }
        for (Link candidate : TransitData.links) {
            if (candidate.wayIndex == platform.id && candidate.fromStation == siteId) {
                return true;
            }
        }
        return false;
    }
    public static void filterBySearch(String searchText,
                                      List<Line2> lines,
                                      List<List<Station2>> stations,
                                      List<Line2> shownLines,
                                      List<List<Station2>> shownStations) {
        shownLines.clear();
        shownStations.clear();

        // An empty search copies the input lists by reference, so the inner station lists are
        // shared. Otherwise each line keeps only the stations whose lower-cased name contains
        // searchText, and lines left with none are dropped. searchText is used as given, so
        // callers pass it lower-cased.
        if (StringUtils.isEmpty(searchText)) {
            shownLines.addAll(lines);
            shownStations.addAll(stations);
        } else {
            for (int i=0;i<lines.size();i++) {
                Line2 line = lines.get(i);
                List<Station2> lineStations = stations.get(i);
                List<Station2> matches = new ArrayList<>();
                for (Station2 station:lineStations) {
                    if (StationNames.stationNameById(station.id).toLowerCase().contains(searchText)) {
                        matches.add(station);
                    }
                }
                if (matches.size()>0) {
                    shownLines.add(line);
                    shownStations.add(matches);
                }
            }
        }
    }
    /**
     * Scans every link in order, and the first match on both station and way wins. It returns null
     * when none matches, which the callers above turn into an empty span or no minutes.
     */
    private static Link findRecord(int siteId, int wayId) {
        for (Link dep : TransitData.links) {
            if (dep.fromStation == siteId && dep.wayIndex == wayId) {
                return dep;
            }
        }
        return null;
    }
}
