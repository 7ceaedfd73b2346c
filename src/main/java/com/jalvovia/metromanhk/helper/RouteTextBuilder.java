/*
 * Builds display text and share text for the journeys held in SearchState, and starts new
 * searches. Most builders take the selected journey through lastSelection and getRouteAt, then add
 * styled pieces with BitmapUtils.appendText, which takes the text, a size and an optional color.
 * searchRoutes records both stations as recent, prepares TransitData, sets a query key from
 * buildRouteCode, and runs RoutePlanner or RouteFinder depending on SearchOptions.usePlanner. The
 * remaining methods read SearchState.journeys and lastSelection, so those must already hold
 * results and a valid index. Segment predicates classify legs by lineCode and fare strings to tell
 * waiting legs and transfers apart.
 */
package com.jalvovia.metromanhk.helper;

import lib.common.util.BitmapUtils;
import lib.common.util.DateUtils;
import lib.common.util.DurationUtils;
import lib.common.util.StringUtils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.jalvovia.metromanhk.core.RecentStations;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.RouteInfo;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.RouteFinder;
import com.jalvovia.planner.RoutePlanner;
import com.jalvovia.planner.SearchOptions;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class RouteTextBuilder {

    /**
     * List.get throws if lastSelection is outside SearchState.journeys.
     */
    public static Journey getCurrentRoute() {
        return getRouteAt(SearchState.lastSelection);
    }

    /**
     * Produces the departure time, an arrow, the arrival time, then the total duration in smaller
     * text. best must not be null, because it is unboxed.
     */
    public static SpannableStringBuilder buildRouteSummary(Journey journey, Boolean best) {
        SpannableStringBuilder tmp = new SpannableStringBuilder();
        String arrow = StringUtils.format("%s%s%s", " ", "→", " ");
        BitmapUtils.appendText(tmp, formatTime(journey.departTime), 20, null);
        BitmapUtils.appendText(tmp, arrow, 20, null);
        int color3 = Color.parseColor("#FF6F00");
        // The arrival time is highlighted only when best is true and no journey in
        // SearchState.journeys has an earlier arriveTime.
        Integer color = (best && isBest(journey,1))? color3 : null;
        BitmapUtils.appendText(tmp, formatTime(journey.arriveTime), 20, color);
        BitmapUtils.appendText(tmp, "  ", 20, null);
        // totalMinutes must be an integer string. For example, "95" becomes 1 hour 35 minutes
        // through formatDuration.
        String s = StringUtils.format("(%s)", formatDuration(Integer.parseInt(journey.totalMinutes)));
        BitmapUtils.appendText(tmp, s, 14, null);
        return tmp;
    }

    /**
     * Names only the transfer points. Leg 0 is shown by the ShortDep label, and each later leg
     * adds its fromStation. A three-leg journey therefore reads Dep→A→B→Arr, where A and B start
     * legs 1 and 2, and a single-leg journey reads Dep→Arr.
     */
    public static SpannableStringBuilder buildRouteText(Journey r) {
        SpannableStringBuilder tmp = new SpannableStringBuilder();
        int color = Color.parseColor("#616161");
        String s = TransitData.getLangName("ShortDep");
        BitmapUtils.appendText(tmp, s, 14, color);
        BitmapUtils.appendText(tmp, "→", 14, color);
        for (int i = 1; i < r.legs.size(); i++) {
            RouteInfo segment = r.legs.get(i);
            s = StationNames.localNameByCode(segment.fromStation);
            BitmapUtils.appendText(tmp, s, 14, color);
            BitmapUtils.appendText(tmp, "→", 14, color);
        }
        s = TransitData.getLangName("ShortArr");
        BitmapUtils.appendText(tmp, s, 14, color);
        return tmp;
    }

    public static SpannableStringBuilder buildFareText(Journey r, Boolean best) {
        SpannableStringBuilder tmp = new SpannableStringBuilder();
        String s = SearchState.padSeparator(":", false, true);
        BitmapUtils.appendText(tmp, TransitData.getLangName("Fare"), 16, null);
        BitmapUtils.appendText(tmp, s, 16, null);
        // Fare and transfer count are highlighted separately, each only when no other journey has
        // a strictly lower value. Ties stay highlighted.
        Integer color = (best && isBest(r,2))? Color.parseColor("#FF6F00"): null;
        BitmapUtils.appendText(tmp, TransitData.currentCity.currency, 16, color);
        BitmapUtils.appendText(tmp, r.fare, 16, color);
        BitmapUtils.appendText(tmp, "  ", 16, null);
        BitmapUtils.appendText(tmp, TransitData.getLangName("Transfer"), 16, null);
        BitmapUtils.appendText(tmp, s, 16, null);
        color = (best && isBest(r,3))? Color.parseColor("#FF6F00"): null;
        BitmapUtils.appendText(tmp, r.transferCount, 16, color);
        BitmapUtils.appendText(tmp, TransitData.getLangName("TransferTime"), 16, color);
        BitmapUtils.appendText(tmp, "  ", 16, null);
        // rideMinutes must parse as an integer.
        BitmapUtils.appendText(tmp, DurationUtils.formatMinutes(Integer.parseInt(r.rideMinutes)), 16, null);
        return tmp;
    }

    // true when no candidate beats this journey (1: start time, 2: fare, 3: transfers)
    private static Boolean isBest(Journey journey, int mode) {
        // Starts as true and stops at the first journey that strictly beats this one. A tie, an
        // empty journey list or an unknown mode leaves it true. Fields are parsed from strings on
        // every comparison, so any non-numeric value throws.
        Boolean isBest = true;
        for (Journey segment : SearchState.journeys) {
            if (mode == 1) {
                if (Long.parseLong(segment.arriveTime) < Long.parseLong(journey.arriveTime)) { isBest = false; break; }
            } else if (mode == 2) {
                if (Double.parseDouble(segment.fare) < Double.parseDouble(journey.fare)) { isBest = false; break; }
            } else if (mode == 3) {
                if (Integer.parseInt(segment.transferCount) < Integer.parseInt(journey.transferCount)) { isBest = false; break; }
            }
        }
        return isBest;
    }

    /**
     * Shows the line name, then the route name on its own line if there is one, then the time
     * elapsed between departTime and arriveTime, then the formatted rideMinutes.
     */
    public static SpannableStringBuilder buildSegmentText (RouteInfo segment) {
        SpannableStringBuilder tmp = new SpannableStringBuilder();
        int color = Color.parseColor("#616161");
        BitmapUtils.appendText(tmp, StationNames.localNameByCode(segment.lineCode), 16, null);
        String s = StationNames.localNameByCode(segment.routeName);
        // An empty route name is skipped so that no blank line appears.
        if (!StringUtils.isEmpty(s)) {
            BitmapUtils.appendText(tmp,"\n", 14, null);
            BitmapUtils.appendText(tmp, s, 14, color);
        }
        BitmapUtils.appendText(tmp,"\n", 14, null);
        s = formatDuration(DateUtils.minutesBetween(DateUtils.parseDate(segment.departTime), DateUtils.parseDate(segment.arriveTime)));
        BitmapUtils.appendText(tmp, s, 14, color);
        BitmapUtils.appendText(tmp, "  ", 14, null);

        s = DurationUtils.formatMinutes(Integer.parseInt(segment.rideMinutes));
        BitmapUtils.appendText(tmp, s, 14, color);
        return tmp;
    }

    public static boolean isFirstRoute() {
        return SearchState.lastSelection == 0;
    }

    public static boolean isLastRoute() {
        // With an empty journey list this compares lastSelection against -1.
        return SearchState.lastSelection == SearchState.journeys.size() - 1;
    }

    public static SpannableStringBuilder buildTitleText() {
        SpannableStringBuilder tmp = new SpannableStringBuilder();
        BitmapUtils.appendText(tmp, getRouteDescription(), 16, null);
        BitmapUtils.appendText(tmp,"\n", 16, null);
        BitmapUtils.appendText(tmp, buildTitle(false), 14, null);
        return tmp;
    }

    public static String getRouteTitle() {
        Journey r = getCurrentRoute();
        return StringUtils.format("%s%s%s - %s", TransitData.getLangName("Route"), SearchState.spacer(), r.number, DateUtils.formatDate(DateUtils.parseDate(r.departTime), TransitData.getLangName("FormatMD")));
    }

    /**
     * compact selects the month-day date format instead of year-month-day. searchType 0 and 4
     * share the departure wording, 2 and 3 leave out the time, and any other type gives an empty
     * title. Without travelTime, the date and time parts are empty but the separating spaces
     * remain.
     */
    public static String buildTitle(boolean compact) {
        String title = "";
        String d = "";
        String t = "";
        if (SearchState.travelTime != null) {
            String s = compact ? "FormatMD" : "FormatYMD";
            d = DateUtils.formatDate(SearchState.travelTime, TransitData.getLangName(s));
            t = DateUtils.formatDefault(SearchState.travelTime);
        }
        if (SearchState.searchType == 0 || SearchState.searchType == 4) {
            title = StringUtils.format("%s %s %s", d, t, TransitData.getLangName("SearchTypeDep"));
        } else if (SearchState.searchType == 1) {
            title = StringUtils.format("%s %s %s", d, t, TransitData.getLangName("SearchTypeArr"));
        } else if (SearchState.searchType == 2) {
            title = StringUtils.format("%s %s", d, TransitData.getLangName("SearchTypeFirst"));
        } else if (SearchState.searchType == 3) {
            title = StringUtils.format("%s %s", d, TransitData.getLangName("SearchTypeLast"));
        }
        return title;
    }

    public static Journey getRouteAt(int position) {
        return SearchState.journeys.get(position);
    }

    public static String formatTime(String s) {
        return DateUtils.formatDefault(DateUtils.parseDate(s));
    }

    public static List<Journey> searchRoutes() {
        RecentStations.add(SearchState.fromStation.code);
        RecentStations.add(SearchState.toStation.code);
        RecentStations.save();
        TransitData.prepareSearch();
        // The key is built from SearchState, so fromStation, toStation and travelTime must already
        // be set; the station codes were also dereferenced just above.
        SearchOptions.setQueryKey(buildRouteCode());
        return SearchOptions.usePlanner ? new RoutePlanner().plan() : new RouteFinder().find();
    }

    /**
     * Returns the start station of each leg from leg 1 onward, which are the same transfer points
     * that buildRouteText names. A single-leg journey gives an empty list.
     */
    public static List<Station2> getRouteDestinations() {
        List<Station2> stations = new ArrayList<>();
        Journey journey = getCurrentRoute();
        for (int i = 1; i < journey.legs.size(); i++) {
            RouteInfo segment = journey.legs.get(i);
            stations.add(TransitData.findStation(segment.fromStation));
        }
        return stations;
    }

    /**
     * Lists every stop in order. Each leg adds its fromStation and its stopStations, and only the
     * last leg adds its toStation. For example, legs A→B with stop x and B→C with stop y give A,
     * x, B, y, C.
     */
    public static List<Station2> getRouteStations() {
        List<Station2> stations = new ArrayList<>();
        Journey journey = getCurrentRoute();
        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo segment = journey.legs.get(i);
            stations.add(TransitData.findStation(segment.fromStation));
            for (int j = 0; j < segment.stopStations.size(); j++) {
                stations.add(TransitData.findStation(segment.stopStations.get(j)));
            }
            if (i == journey.legs.size() - 1) stations.add(TransitData.findStation(segment.toStation));
        }
        return stations;
    }

    public static boolean isWaitingSegmentAt(Journey journey, int segmentIndex) {
        Boolean b = false;
        // An index outside 0 to size-1 yields false instead of throwing.
        if (segmentIndex >= 0 && segmentIndex <= journey.legs.size()-1) b = isWaitingSegment(journey.legs.get(segmentIndex));
        return b;
    }

    public static boolean isWaitingSegment(RouteInfo segment) {
        // Needs a lineCode of at least 4 characters, otherwise substring throws.
        return StringUtils.equals(segment.lineCode.substring(2,4), "WL");
    }

    public static boolean isNotTransferAt(Journey journey, int segmentIndex) {
        Boolean b = false;
        if (segmentIndex >= 0 && segmentIndex <= journey.legs.size()-1) b = isNotTransfer(journey.legs.get(segmentIndex));
        return b;
    }

    /**
     * A leg whose fare is exactly "0" counts as not a transfer. hasFareAt and isTransferAfter both
     * build on this test.
     */
    public static boolean isNotTransfer(RouteInfo segment) {
        return StringUtils.equals(segment.fare,"0");
    }

    /**
     * True when a fare is charged at the start of the segment; an out-of-range index gives false.
     */
    public static boolean hasFareAt(Journey journey, int segmentIndex) {
        return segmentIndex >= 0 && segmentIndex < journey.legs.size() && !isNotTransfer(journey.legs.get(segmentIndex));
    }

    /**
     * True when the next leg charges no fare. When the next leg is a waiting leg that charges no
     * fare, the test moves on to the leg after it. The last leg gives false, and so does a waiting
     * leg that charges a fare or is itself last. For example, legs [ride, WL with fare "0", ride
     * with fare "0"] give true at index 0.
     */
    public static boolean isTransferAfter(Journey journey, int segmentIndex) {
        boolean b = false;
        if (!isLastSegment(journey, segmentIndex)) {
            if (isWaitingSegmentAt(journey, segmentIndex + 1)) {
                if (isNotTransferAt(journey, segmentIndex + 1)) {
                    if (!isLastSegment(journey, segmentIndex + 1)) b = isNotTransferAt(journey, segmentIndex + 2);
                }
            } else b = isNotTransferAt(journey, segmentIndex + 1);
        }
        return b;
    }

    private static boolean isLastSegment(Journey journey, int segmentIndex) {
        return segmentIndex == journey.legs.size()-1;
    }

    /**
     * Falls back to a fixed opaque color when the line record has no color string. Otherwise the
     * string goes to Color.parseColor, which accepts forms such as #RRGGBB.
     */
    public static int getLineColor(String lineUno) {
        int color = Color.argb(0xff, 59, 89, 152);
        Station s = TransitData.findUno(lineUno);
        if (StringUtils.isEmpty(s.color)) return color;
        return Color.parseColor(s.color);
    }

    /**
     * Shows hours only for exact multiples of 60, minutes only below an hour, and both otherwise.
     * For example, 60 gives 1 hour, 45 gives 45 minutes, 95 gives 1 hour 35 minutes, and 0 gives 0
     * minutes.
     */
    private static String formatDuration(int minutes) {
        String d1 = StringUtils.format("%s%s%s", minutes / 60, SearchState.spacer(), TransitData.getLangName("Hour"));
        String d2 = StringUtils.format("%s%s%s", minutes % 60, SearchState.spacer(), TransitData.getLangName("Minute"));
        String s = d1;
        if (minutes / 60 == 0) s = d2;
        else if (minutes % 60 != 0) s = StringUtils.format("%s%s%s", d1, SearchState.spacer(), d2);
        return s;
    }

    public static String getShareSubject() {
        return StringUtils.format("[MetroMan]%s", getRouteDescription());
    }

    /**
     * Builds plain share text, one entry per line. It starts with a header and the date. Each leg
     * then adds a ■ line for its start station, a ↓ line for its time range, and a ↓ line for its
     * line name, with the route name in parentheses when present. Last come the destination and
     * the fare text.
     */
    public static String getShareText() {
        List<String> s = new ArrayList<>();
        s.add("MetroMan");
        Journey r = getCurrentRoute();
        s.add(DateUtils.formatDate(DateUtils.parseDate(r.departTime), TransitData.getLangName("FormatYMD")));
        for (int i = 0; i < r.legs.size(); i++) {
            RouteInfo segment = r.legs.get(i);
            s.add(StringUtils.format("■%s", StationNames.localNameByCode(segment.fromStation)));
            s.add(StringUtils.format("↓ %s--%s", formatTime(segment.departTime), formatTime(segment.arriveTime)));
            String lineName = StringUtils.format("↓ %s", StationNames.localNameByCode(segment.lineCode));
            if (!StringUtils.isEmpty(StationNames.localNameByCode(segment.routeName))) {
                lineName = StringUtils.format("↓ %s(%s)", StationNames.localNameByCode(segment.lineCode), StationNames.localNameByCode(segment.routeName));
            }
            s.add(lineName);
        }
        s.add(StringUtils.format("■%s", StationNames.localNameByCode(SearchState.toStation.code)));
        s.add("---");
        // Passing false keeps the highlight checks out, and only the plain toString text is kept.
        SpannableStringBuilder fare = buildFareText(r, false);
        s.add(fare.toString());
        return StringUtils.join(s, "\n");
    }

    // key of the current query: city, date, both stations and a search type/option code
    private static String buildRouteCode() {
        String city = TransitData.currentCity.code;
        String date = DateUtils.formatCompact(SearchState.travelTime);
        String from = SearchState.fromStation.code;
        String to = SearchState.toStation.code;
        String version = "";
        // Types 0 and 4 map to the same pair of codes. For every type, a preference of 0 picks the
        // first code and any other preference picks the second. For example, searchType 1 with
        // preference 2 ends in V012. An unknown type adds nothing.
        if (SearchState.searchType == 0) {
            version = SearchState.routePreference != 0 ? "V002" : "V001";
        } else if (SearchState.searchType == 1) {
            version = SearchState.routePreference == 0 ? "V011" : "V012";
        } else if (SearchState.searchType == 2) {
            version = SearchState.routePreference == 0 ? "V021" : "V022";
        } else if (SearchState.searchType == 3) {
            version = SearchState.routePreference == 0 ? "V031" : "V032";
        } else if (SearchState.searchType == 4) {
            version = SearchState.routePreference != 0 ? "V002" : "V001";
        }
        // The whole key, station codes included, is upper-cased.
        return StringUtils.format("%s%s%s%s%s", city, date, from, to, version).toUpperCase();
    }

    private static String getRouteDescription() {
        return StringUtils.format("%s%s%s", StationNames.localNameByCode(SearchState.fromStation.code), "→", StationNames.localNameByCode(SearchState.toStation.code));
    }

}
