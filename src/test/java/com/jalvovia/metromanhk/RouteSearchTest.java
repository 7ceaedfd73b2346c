/*
 * Checks the journeys RouteTextBuilder.searchRoutes returns for fixed station pairs, search types,
 * times and preferences. Every test goes through search, which writes all five inputs into the
 * static SearchState fields before calling searchRoutes, since the search reads those fields
 * rather than arguments. The legs and transferCounts helpers flatten the results into strings, so
 * each assertion compares a whole journey at once.
 */
package com.jalvovia.metromanhk;

import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.RouteInfo;
import com.jalvovia.planner.TransitData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Route searches through RouteTextBuilder.searchRoutes on the shipped city, checked against its
 * timetables: Kowloon Line trains leave Mong Kok every 10 minutes on weekdays (3, 5 and 9 minutes
 * to Jordan, Tsim Sha Tsui and Central), Island Line trains leave Central at 06:02 and every 10
 * minutes after (6 minutes to Causeway Bay); the transfer at Central takes 3 minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {

    @Before
    public void setUp() {
        // Starts the app before each test, ahead of any search.
        TestApp.start();
    }

    private static List<Journey> search(String from, String to, int type, int day, int hour, int minute, int preference) {
        Calendar time = Calendar.getInstance();
        // clear() zeroes every field first, so the seconds and milliseconds are 0 and the search
        // time is exactly the given minute.
        time.clear();
        time.set(2026, Calendar.DECEMBER, day, hour, minute);
        // searchRoutes reads these static fields, so all five are set on every call; otherwise a
        // value left by an earlier search would carry into this one.
        SearchState.fromStation = TransitData.findUno(from);
        SearchState.toStation = TransitData.findUno(to);
        SearchState.searchType = type;
        SearchState.travelTime = time.getTime();
        SearchState.routePreference = preference;
        return RouteTextBuilder.searchRoutes();
    }

    private static String legs(Journey journey) {
        List<String> legs = new ArrayList<>();
        for (RouteInfo leg : journey.legs) {
            // departTime and arriveTime are yyyyMMddHHmm strings, so substring(8) keeps only HHmm:
            // "202612150840" becomes "0840". The stop stations and stop times print as bracketed
            // lists.
            legs.add(leg.fromStation + " " + leg.departTime.substring(8) + " " + leg.lineCode + " " + leg.stopStations
                    + leg.stopTimes + " " + leg.toStation + " " + leg.arriveTime.substring(8) + " " + leg.fare);
        }
        return legs.toString();
    }

    private static List<String> transferCounts(List<Journey> journeys) {
        List<String> counts = new ArrayList<>();
        for (Journey journey : journeys) counts.add(journey.transferCount);
        return counts;
    }

    @Test
    public void departingFindsTheNextTrainsWithTheTransfer() {
        // Departing 08:35 on a weekday: the next Kowloon Line train leaves at 08:40 and reaches
        // Central at 08:49. The 3-minute transfer gives 08:52, an Island Line departure (06:02
        // plus 10-minute steps), which arrives at 08:58, 18 minutes in all.
        List<Journey> journeys = search("HKS06", "HKS05", 0, 15, 8, 35, 0);
        assertEquals(5, journeys.size());
        Journey first = journeys.get(0);
        assertEquals("202612150840", first.departTime);
        assertEquals("202612150858", first.arriveTime);
        assertEquals("[HKS06 0840 HKML02 [HKS07, HKS08][202612150843, 202612150845] HKS02 0849 10.5, "
                + "HKS02 0852 HKML01 [HKS03, HKS04][202612150854, 202612150856] HKS05 0858 0]", legs(first));
        assertEquals("1", first.transferCount);
        // The whole 10.5 is charged on the first leg; the Island Line leg shows 0.
        assertEquals("10.5", first.fare);
        assertEquals("18", first.totalMinutes);
        assertEquals("1", first.number);
    }

    @Test
    public void arrivingFindsTheLatestTrainsBackward() {
        // Arriving by 08:30: the latest Island Line arrival is 08:28, off the 08:22 train. With
        // the 3-minute transfer, the Kowloon Line train must reach Central by 08:19, so it leaves
        // Mong Kok at 08:10. The next result is one train earlier, at 08:00.
        List<Journey> journeys = search("HKS06", "HKS05", 1, 15, 8, 30, 0);
        Journey first = journeys.get(0);
        assertEquals("202612150810", first.departTime);
        assertEquals("202612150828", first.arriveTime);
        assertEquals("[HKS06 0810 HKML02 [HKS07, HKS08][202612150813, 202612150815] HKS02 0819 10.5, "
                + "HKS02 0822 HKML01 [HKS03, HKS04][202612150824, 202612150826] HKS05 0828 0]", legs(first));
        assertEquals("202612150800", journeys.get(1).departTime);
    }

    @Test
    public void firstAndLastTrainsOfTheDay() {
        // Type 2 asks for the first train, 06:00 from Mong Kok, whatever the given 14:00.
        assertEquals("202612150600", search("HKS06", "HKS05", 2, 15, 14, 0, 0).get(0).departTime);
        // The last Island Line train leaves Westgate at 00:30, Central at 00:32.
        Journey last = search("HKS06", "HKS05", 3, 15, 14, 0, 0).get(0);
        // The 00:20 train reaches Central at 00:29, which makes the 00:32 last Island Line
        // departure after the transfer; it arrives at 00:38, dated the following day.
        assertEquals("202612160020", last.departTime);
        assertEquals("202612160038", last.arriveTime);
        // Friday's last train onto the weekday-only Kowloon Tong branch, though Saturday has none.
        Journey friday = search("HKS06", "HKS09", 3, 18, 14, 0, 0).get(0);
        // The result keeps the searched Friday's date, 23:30 to 23:49.
        assertEquals("202612182330", friday.departTime);
        assertEquals("202612182349", friday.arriveTime);
    }

    @Test
    public void theOptionOrdersByTimeOrByTransfers() {
        // Westgate to Hung Hom: via Wan Chai with one transfer, or via Central and the walkway with two.
        assertEquals("[1, 2, 1, 1, 1]", transferCounts(search("HKS01", "HKS10", 0, 15, 8, 35, 0)).toString());
        // Preference 1 moves the two-transfer journey from second place to last.
        assertEquals("[1, 1, 1, 1, 2]", transferCounts(search("HKS01", "HKS10", 0, 15, 8, 35, 1)).toString());
    }

    /**
     * On the weekend pattern from 06:30 every 15 minutes, 08:35 falls between the 08:30 and 08:45
     * trains, so the first journey leaves at 08:45.
     */
    @Test
    public void holidaysRunTheWeekendTimetable() {
        // Christmas is a Friday; weekend trains leave Mong Kok at 06:30 and every 15 minutes.
        assertEquals("202612250845", search("HKS06", "HKS05", 0, 25, 8, 35, 0).get(0).departTime);
        // The Kowloon Tong branch does not run on holidays.
        assertTrue(search("HKS06", "HKS09", 0, 25, 8, 35, 0).isEmpty());
    }

    @Test
    public void theWalkwayIsNoTransferAndEachFareTableChargesOnce() {
        // The route rides the Kowloon Line to HKS08, walks HKWL01 to HKS11 and then takes HKML03.
        Journey walk = search("HKS06", "HKS10", 0, 15, 8, 35, 0).get(0);
        assertEquals("[HKS06 0840 HKML02 [HKS07][202612150843] HKS08 0845 6.5, HKS08 0846 HKWL01 [][] HKS11 0851 0, "
                + "HKS11 0854 HKML03 [][] HKS10 0857 5.5]", legs(walk));
        // Three legs but one transfer: the walk leg adds none.
        assertEquals("1", walk.transferCount);
        // 12 is 6.5 for the Kowloon Line leg plus 5.5 for HKML03, which has its own fare table;
        // the walk costs 0.
        assertEquals("12", walk.fare);
    }
}
