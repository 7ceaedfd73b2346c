/*
 * Checks the planner library against the sample city files under src/main/assets, with no Android
 * involved. load points TransitData at the text and route folders for HKG in one language and
 * reads timetables and station info. setUp reloads English before each test, because one test
 * switches to "cn" and another overwrites link times. link, links and at help the tests name links
 * by station codes and build times.
 */
package com.jalvovia.planner;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

/**
 * Loads the shipped sample city from its files, as a plain Java library.
 */
public class CityDataTest {
    private static final String ASSETS = "src/main/assets/";

    private static void load(String lang) {
        // init must come first; the three loads that follow read the data of the city it set.
        TransitData.init("HKG", lang, ASSETS + "text", ASSETS + "route/HKG/1");
        TransitData.loadTimetableData();
        TransitData.loadInfo();
        TransitData.loadInfoAll();
    }

    @Before
    public void setUp() {
        load("en");
    }

    private static int link(String from, String to, int way) {
        for (Link l : TransitData.links) {
            if (l.wayIndex == way && TransitData.getStation(l.fromStation).code.equals(from) && TransitData.getStation(l.toStation).code.equals(to)) {
                return l.index;
            }
        }
        // No link matches, so the two codes are joined into the failure message and the test
        // fails, naming the pair.
        throw new AssertionError(from + to);
    }

    private static List<Integer> links(List<Criterion> criteria) {
        List<Integer> links = new ArrayList<>();
        for (Criterion c : criteria) links.add(c.linkIndex);
        return links;
    }

    private static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time's seconds and milliseconds, so two equal dates built here
        // compare equal.
        c.clear();
        // Calendar months start at 0, so month 12 is passed as 11.
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void loadsTheWholeCity() {
        assertEquals("HKG", TransitData.currentCity.code);
        assertEquals(2, TransitData.cities.size());
        assertEquals(12, TransitData.stations.size());
        assertEquals(24, TransitData.links.size());
        assertEquals("[en, tw, cn]", TransitData.langCodes.toString());
        assertTrue(TransitData.holidays.contains("20261225"));
        // findStation ignores case: "hks08" finds station id 7.
        assertEquals(7, TransitData.findStation("hks08").id);
        assertEquals("#E2231A", TransitData.findUno("HKML01").color);
        // A blank code matches no uno and gives null.
        assertNull(TransitData.findUno(" "));
        assertEquals("HKS06", TransitData.getStationUno(5).code);
    }

    @Test
    public void transfersLeadOnwardAndBackWithoutTurningBack() {
        // Arriving at HKS08 from HKS07 on way 2 leads on only two ways: way 2 onward to HKS02, or
        // the walkway (way 6) to HKS11. The way-2 link back to HKS07 is not offered.
        List<Integer> onward = links(TransitData.transfersFrom(link("HKS07", "HKS08", 2)));
        assertEquals(2, onward.size());
        assertTrue(onward.contains(link("HKS08", "HKS02", 2)));
        assertTrue(onward.contains(link("HKS08", "HKS11", 6)));

        // transfersTo is the mirror: it lists what can feed into HKS08→HKS02, namely the same
        // way-2 arrival and the walkway from HKS11.
        List<Integer> back = links(TransitData.transfersTo(link("HKS08", "HKS02", 2)));
        assertEquals(2, back.size());
        assertTrue(back.contains(link("HKS07", "HKS08", 2)));
        assertTrue(back.contains(link("HKS11", "HKS08", 7)));
    }

    @Test
    public void plansAroundTheFirstAndLastTrains() {
        int mongKokJordan = link("HKS06", "HKS07", 2);
        // Each plan below is preceded by its own query key, set next to the time it plans from.
        SearchOptions.setQueryKey("HKG202612150500HKS06HKS05V001");
        Date[] time = {at(2026, 12, 15, 5, 0)};
        // 360 is 6 × 60, a 06:00 first train. time[0] is moved from 05:00 to that departure.
        assertEquals(360, TransitData.planDeparture(-1, mongKokJordan, time).departure);
        assertEquals(at(2026, 12, 15, 6, 0), time[0]);

        // After Monday's last train (00:20) the next service day's first train is taken.
        SearchOptions.setQueryKey("HKG202612150025HKS06HKS05V001");
        time[0] = at(2026, 12, 15, 0, 25);
        TransitData.planDeparture(-1, mongKokJordan, time);
        // 00:25 on Tuesday the 15th is still Monday's service day, and its last train left at
        // 00:20. So the plan moves to 06:00 on the same calendar date, the next day's first train.
        assertEquals(at(2026, 12, 15, 6, 0), time[0]);

        SearchOptions.setQueryKey("HKG202612250500HKS06HKS05V001");
        time[0] = at(2026, 12, 25, 5, 0);
        // The 25th is in the holiday list, so the first train is at 06:30, which is 390.
        assertEquals(390, TransitData.planDeparture(-1, mongKokJordan, time).departure);

        // Arriving before the first train means the previous night's last one.
        SearchOptions.setQueryKey("HKG202612150600HKS06HKS07V011");
        time[0] = at(2026, 12, 15, 6, 0);
        // 1463 is 24 × 60 + 23: the previous service day's last train arrives at 00:23, and
        // time[0] moves back to 00:23 on the 15th.
        assertEquals(1463, TransitData.planArrival(-1, mongKokJordan, time).arrival);
        assertEquals(at(2026, 12, 15, 0, 23), time[0]);

        // The Kowloon Tong branch has no holiday service.
        SearchOptions.setQueryKey("HKG202612251000HKS10HKS09V001");
        time[0] = at(2026, 12, 25, 10, 0);
        // No holiday service on this link gives null instead of a plan.
        assertNull(TransitData.planDeparture(-1, link("HKS10", "HKS09", 5), time));
    }

    @Test
    public void findsFirstAndLastTimesOfAStation() {
        // Station 5 is HKS06. Its first time is 06:00 (360) on a weekday and 06:30 (390) on a
        // holiday.
        assertEquals(360, TransitData.findMinTime(5, "20261215"));
        assertEquals(390, TransitData.findMinTime(5, "20261225"));
        // 1471 is 24 × 60 + 31, so the last time falls at 00:31 after midnight.
        assertEquals(1471, TransitData.findMaxTime(5, "20261215"));
        // -1 means the station has no service on that day.
        assertEquals(-1, TransitData.findMinTime(8, "20261225"));

        // A walkway onto lines with no holiday service, like the Kowloon Tong branch, adds no time.
        int walk = link("HKS08", "HKS11", 6);
        // Marking the links out of and into the walkway as having no weekend first or last train
        // changes the results. Station 7's earliest holiday time becomes 395 (06:35), and station
        // 10's latest becomes 1398 (23:18).
        for (Criterion c : TransitData.transfersFrom(walk)) TransitData.getLink(c.linkIndex).weekendFirst = -1;
        for (Criterion c : TransitData.transfersTo(walk)) TransitData.getLink(c.linkIndex).weekendLast = -1;
        assertEquals(395, TransitData.findMinTime(7, "20261225"));
        assertEquals(1398, TransitData.findMaxTime(10, "20261225"));
    }

    @Test
    public void railPathsReadBothWays() {
        List<LatLng2> forward = TransitData.getRailPath("HKML01", "HKS01", "HKS02");
        List<LatLng2> backward = TransitData.getRailPath("HKML01", "HKS02", "HKS01");
        // Reading from HKS02 to HKS01 returns the same three points in reverse, so the backward
        // path starts where the forward one ends.
        assertEquals(3, forward.size());
        assertEquals(22.2866, forward.get(0).latitude, 1e-6);
        assertEquals(22.2819, backward.get(0).latitude, 1e-6);
        assertEquals(forward.get(2).latitude, backward.get(0).latitude, 1e-9);
    }

    @Test
    public void namesAndStationInfoFollowTheLanguage() {
        assertEquals("Central", TransitData.buildStationInfo(1).name);
        assertEquals("Search", TransitData.getLangName("Search"));
        // Reloading in "cn" replaces the names and labels for the rest of this test; setUp
        // restores English for the next one.
        load("cn");
        assertEquals("中环", TransitData.buildStationInfo(1).name);
        assertEquals("搜索", TransitData.getLangName("Search"));
        // Blank texts fall back: the address to Traditional Chinese, a label to the primary column.
        assertEquals("灣仔道31號", TransitData.buildStationInfo(3).address);
        assertEquals("Walkway", TransitData.getLangName("HKWW01"));
        assertFalse(TransitData.getLangName("HKS04").isEmpty());
    }
}
