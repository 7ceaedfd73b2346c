/*
 * Holds one city's transit data as static tables read from CSV files, with lookups by index and by
 * code. init empties all the tables and then loads cities, language labels and the core data from
 * textDir and dataDir. Rail paths, station info and timetables load later, through loadInfo,
 * loadInfoAll and loadTimetableData. Each loader fills its list only while it is empty, so
 * reloading needs the matching clear method first. planDeparture and planArrival move a Date
 * forward or back to a link's next or previous scheduled run, chaining links through Criterion
 * values from linksFrom, linksTo, transfersFrom and transfersTo; findMinTime and findMaxTime give
 * a station's first and last service of a day.
 */
package com.jalvovia.planner;

import lib.common.util.FileIO;
import lib.common.util.FileUtils;
import lib.common.util.StringUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransitData {

    /**
     * Code of the city to load; loadCities passes it to findCity to pick currentCity, so init sets
     * it before any loading.
     */
    public static String cityCode = "";

    /**
     * Chosen language code; loadLanguages uses its position in the LangCD row of mmlang.csv, and
     * loadAll picks currentLang from langs with it.
     */
    public static String langCode = "";

    /**
     * Folder of the shared text files mmcity.csv and mmlang.csv, read through readTextCsv.
     */
    public static String textDir = "";

    /**
     * Folder of the per-city data files, read through readDataCsv and readNumericCsv.
     */
    public static String dataDir = "";

    public static List<City> cities = new ArrayList<>();

    /**
     * City matching cityCode, or null when none matches; set by loadCities.
     */
    public static City currentCity = null;

    /**
     * Language codes from the LangCD row of mmlang.csv without its first, key, column; langNames
     * holds the LangName row in the same way.
     */
    public static List<String> langCodes = new ArrayList<>();

    public static List<String> langNames = new ArrayList<>();

    /**
     * Maps each mmlang.csv key to its text in the langCode column; primaryNames and secondaryNames
     * hold columns 1 and 2 of the same rows for fallback.
     */
    public static HashMap<String, String> localizedNames = new HashMap<>();

    public static HashMap<String, String> primaryNames = new HashMap<>();

    public static HashMap<String, String> secondaryNames = new HashMap<>();

    /**
     * One entry per line of holiday.csv; findMinTime and findMaxTime test a date string against
     * these for an exact match.
     */
    public static List<String> holidays = new ArrayList<>();

    public static List<Config> configs = new ArrayList<>();

    /**
     * The city's settings: the first config.csv row.
     */
    public static Config settings = new Config();

    /**
     * Rows of lang.csv; the one matching langCode becomes currentLang, whose locales drive
     * chooseLocalized.
     */
    public static List<Lang> langs = new ArrayList<>();

    public static List<Station> unos = new ArrayList<>();

    public static List<Fare> fares = new ArrayList<>();

    /**
     * stations, lines, ways, links and both transfer lists are built with each row's position as
     * its index, so get(i) returns the item whose index is i and indexes held in Criterion and
     * Link values resolve directly.
     */
    public static List<Station2> stations = new ArrayList<>();

    public static List<Line2> lines = new ArrayList<>();

    public static List<Line> ways = new ArrayList<>();

    public static List<Link> links = new ArrayList<>();

    /**
     * Read by index from a link's transferFromStart to transferFromEnd range and by planDeparture;
     * transferTo serves the transferTo range and planArrival.
     */
    public static List<Transfer> transferFrom = new ArrayList<>();

    public static List<Transfer> transferTo = new ArrayList<>();

    /**
     * Null until loadAll finds a lang.csv row for langCode; chooseLocalized dereferences it.
     */
    public static Lang currentLang = null;

    /**
     * Row counts from the timetable.csv header; zero means the header has not been read, and a
     * zero weekendCount makes the weekend list share the weekday list.
     */
    public static int weekdayCount = 0;

    public static int weekendCount = 0;

    /**
     * Schedule rows from weekday.csv; each Link holds first and last indexes into this list, and
     * the rows between them are binary searched on the assumption that their times ascend.
     */
    public static List<Schedule> weekdaySchedules = new ArrayList<>();

    public static List<Schedule> weekendSchedules = new ArrayList<>();

    /**
     * Segments of path_rail.csv, each naming a line, two codes and an inclusive index range into
     * latLngs.
     */
    public static List<RailSegment> rails = new ArrayList<>();

    public static List<LatLng2> latLngs = new ArrayList<>();

    /**
     * Station detail rows for each language variant, loaded by loadInfoAll and merged by
     * buildStationInfo.
     */
    public static List<Station3> infoCn = new ArrayList<>();

    public static List<Station3> infoTw = new ArrayList<>();

    public static List<Station3> infoEn = new ArrayList<>();

    /**
     * Reads path_rail.csv only while rails is empty; a missing file leaves it empty, so a later
     * call tries again.
     */
    private static void loadRails() {
        if (TransitData.rails.isEmpty()) {
            for (String line : readDataCsv("path_rail.csv")) {
                TransitData.rails.add(new RailSegment(line));
            }
        }

    }

    private static void loadLatLngs() {
        if (TransitData.latLngs.isEmpty()) {
            for (String line : readDataCsv("path_latlng.csv")) {
                TransitData.latLngs.add(new LatLng2(line));
            }
        }

    }

    /**
     * Like the other info loaders, it fills its list only while empty, so clearInfo must run
     * before another city's details can load.
     */
    private static void loadInfoCn() {
        if (TransitData.infoCn.isEmpty()) {
            for (String line : readDataCsv("info_cn.csv")) {
                TransitData.infoCn.add(new Station3(line));
            }
        }

    }

    private static void loadInfoTw() {
        if (TransitData.infoTw.isEmpty()) {
            for (String line : readDataCsv("info_tw.csv")) {
                TransitData.infoTw.add(new Station3(line));
            }
        }

    }

    private static void loadInfoEn() {
        if (TransitData.infoEn.isEmpty()) {
            for (String line : readDataCsv("info_en.csv")) {
                TransitData.infoEn.add(new Station3(line));
            }
        }

    }

    /**
     * Earliest first departure from a station on a date: the day type comes from an exact match of
     * date in holidays, every link starting at stationIndex is asked through linkMinTime, and the
     * smallest value other than -1 wins. Example: link times 352, -1 and 360 give 352; a station
     * with no running link gives -1.
     */
    public static int findMinTime(int stationIndex, String date) {
        int minTime = -1;
        boolean holiday = TransitData.holidays.contains(date);

        for (Link link : TransitData.links) {
            if (link.fromStation == stationIndex) {
                int time = linkMinTime(link, holiday);
                if (time != -1 && (minTime == -1 || minTime > time)) {
                    minTime = time;
                }
            }
        }

        return minTime;
    }

    /**
     * Earliest first departure for one link, or -1. A link whose way has type 0 has no own
     * timetable, so its time is derived from each onward link's first departure minus the transfer
     * and link durations. Example: 360 - 5 - 3 = 352. With no onward transfer running that day the
     * result stays -1.
     */
    private static int linkMinTime(Link link, boolean holiday) {
        int result = -1;
        // getWay resolves the link's wayIndex; a way of type 0 is treated as having no timetable
        // of its own.
        Line way = getWay(link.wayIndex);

        Schedule schedule;
        if (way.type == 0) {
            // Earliest departure reachable by transferring onto this link
            List<Criterion> transfers = transfersFrom(link.index);
            for (Criterion criterion : transfers) {
                Link next = getLink(criterion.linkIndex);
                if ((holiday ? next.weekendFirst : next.weekdayFirst) == -1) {
                    continue; // no service onward that day
                }
                Transfer transfer = getTransferFrom(criterion.transferIndex);
                schedule = holiday ? getWeekend(next.weekendFirst) : getWeekday(next.weekdayFirst);
                int time = schedule.departure - transfer.duration - link.duration;
                if (result == -1 || result > time) {
                    result = time;
                }
            }
        } else {
            // Otherwise the result is the departure of the link's own first run for the day type;
            // an index of -1 means no service and returns -1.
            if (holiday) {
                if (link.weekendFirst == -1) {
                    return result;
                }

                schedule = getWeekend(link.weekendFirst);
            } else {
                if (link.weekdayFirst == -1) {
                    return result;
                }

                schedule = getWeekday(link.weekdayFirst);
            }

            result = schedule.departure;
        }

        return result;
    }

    public static Station2 getStation(int index) {
        return TransitData.stations.get(index);
    }

    // Binary search over weekday schedules by departure time
    private static Schedule searchWeekdayTime(int time, int first, int last) {
        // Expects departures ascending between first and last, and time between the first and last
        // departures, which planDeparture ensures; a range of one row is returned as is.
        if (first == last) {
            return getWeekday(first);
        } else {
            // Narrows first and last toward time, stopping early on an exact match. Example:
            // departures 300, 310, 320, 330 at 0 to 3 and time 315: mid 1 moves first to 1, mid 2
            // moves last to 2, and the loop ends.
            int mid = (first + last) / 2;

            Schedule schedule;
            do {
                schedule = getWeekday(mid);
                if (time > schedule.departure) {
                    first = mid;
                } else {
                    if (time >= schedule.departure) {
                        break;
                    }

                    last = mid;
                }

                mid = (first + last) / 2;
            } while (last - first > 1);

            // With no exact hit, mid sits on first, so the row at last, the next departure after
            // time, is returned; in the example that is 320.
            schedule = getWeekday(mid);
            return time == schedule.departure ? schedule : getWeekday(last);
        }
    }

    /**
     * Finds the next run of a link at or after time[0], moves time[0] forward to its departure and
     * returns its Schedule, or null when the link does not run or the result lies past the one-day
     * limit from Config2.dayBoundary. time is a one-element array so the caller sees the moved
     * time. transferIndex is -1 for boarding without a transfer, as linksFrom builds it, or an
     * index into transferFrom.
     */
    public static Schedule planDeparture(int transferIndex, int linkIndex, Date[] time) {
        Link link = getLink(linkIndex);
        if (transferIndex != -1) {
            Transfer transfer = getTransferFrom(transferIndex);
            // The transfer duration is added only when the transfer's nextDay field is nonzero.
            if (transfer.nextDay != 0) {
                time[0] = DateUtil.addMinutes(time[0], transfer.duration);
            }
        }

        // Gives up when DateUtil.minutesBetween of time and Config2.dayBoundary exceeds one day,
        // 1440 minutes.
        if (DateUtil.minutesBetween(time[0], Config2.dayBoundary) > 1440) {
            return null;
        } else {
            // Minutes of the day; times before 02:00 belong to the previous service day
            int minutes = DateUtil.minutesBetween(time[0], Config2.epoch) % 1440;
            // Example: a minute count of 90 becomes 1530, so it is compared with timetable values
            // beyond 1440.
            if (minutes < 120) {
                minutes += 1440;
            }

            // A link with all four indexes -1 has no timetable: it leaves at once and arrives
            // duration minutes later, with schedule index -1 and time[0] unchanged.
            if (link.weekdayFirst == -1 && link.weekdayLast == -1 && link.weekendFirst == -1 && link.weekendLast == -1) {
                return new Schedule(-1, linkIndex, minutes, minutes + link.duration);
            } else {
                // When only some indexes are -1, the link runs on one day type only, and null is
                // returned on a day of the other type, as Config2.isHoliday judges time[0].
                if (link.weekdayFirst == -1 || link.weekdayLast == -1 || link.weekendFirst == -1 || link.weekendLast == -1) {
                    if (!Config2.isHoliday(time[0]) && link.weekdayFirst == -1) {
                        return null;
                    }

                    if (Config2.isHoliday(time[0]) && link.weekendFirst == -1) {
                        return null;
                    }
                }

                Schedule schedule;
                if (!Config2.isHoliday(time[0])) {
                    // Before the first run of the day, that run is taken and time[0] moves forward
                    // by the wait.
                    if (minutes < getWeekday(link.weekdayFirst).departure) {
                        schedule = getWeekday(link.weekdayFirst);
                        time[0] = DateUtil.addMinutes(time[0], schedule.departure - minutes);
                    } else if (minutes > getWeekday(link.weekdayLast).departure) {
                        if (!Config2.isHoliday(DateUtil.addMinutes(time[0], 1440))) {
                            schedule = getWeekday(link.weekdayFirst);
                        } else {
                            if (link.weekendFirst == -1) {
                                return null;
                            }

                            schedule = getWeekend(link.weekendFirst);
                        }

                        time[0] = DateUtil.addMinutes(time[0], schedule.departure + 1440 - minutes);
                    } else {
                        // Otherwise the binary search picks the run at minutes or the next one
                        // after it.
                        schedule = searchWeekdayTime(minutes, link.weekdayFirst, link.weekdayLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.departure - minutes);
                    }

                    // The wait may have pushed time[0] past the limit checked at the start, so it
                    // is checked again.
                    if (DateUtil.minutesBetween(time[0], Config2.dayBoundary) > 1440) {
                        return null;
                    }
                } else {
                    if (minutes < getWeekend(link.weekendFirst).departure) {
                        schedule = getWeekend(link.weekendFirst);
                        time[0] = DateUtil.addMinutes(time[0], schedule.departure - minutes);
                    } else if (minutes > getWeekend(link.weekendLast).departure) {
                        // After the last weekend run, a non-holiday next day needs weekday
                        // service; a link without it returns null.
                        if (!Config2.isHoliday(DateUtil.addMinutes(time[0], 1440))) {
                            if (link.weekdayFirst == -1) {
                                return null;
                            }

                            schedule = getWeekday(link.weekdayFirst);
                        } else {
                            schedule = getWeekend(link.weekendFirst);
                        }

                        time[0] = DateUtil.addMinutes(time[0], schedule.departure + 1440 - minutes);
                    } else {
                        schedule = searchWeekendTime(minutes, link.weekendFirst, link.weekendLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.departure - minutes);
                    }

                    if (DateUtil.minutesBetween(time[0], Config2.dayBoundary) > 1440) {
                        return null;
                    }
                }

                return schedule;
            }
        }
    }

    /**
     * Returns the first row whose code StringUtils.contains matches against unoName, or a new
     * empty Station3, so buildStationInfo can read fields without a null check.
     */
    public static Station3 findInfo(List<Station3> infos, String unoName) {
        Station3 result = new Station3();

        for (Station3 info : infos) {
            if (StringUtils.contains(unoName, info.code)) {
                result = info;
                break;
            }
        }

        return result;
    }

    public static Link getTransferLink(Criterion criterion) {
        return criterion == null ? null : (criterion.linkIndex == -1 ? null : getLink(criterion.linkIndex));
    }

    /**
     * Collects latLngs points for every rails segment of lineCode joining fromCode and toCode in
     * either direction, appending segments in rails order. Points from startIndex to endIndex are
     * inclusive and are reversed when the segment is stored from toCode to fromCode. Needs
     * loadInfo first; with rails empty the path is empty.
     */
    public static List<LatLng2> getRailPath(String lineCode, String fromCode, String toCode) {
        List<LatLng2> path = new ArrayList<>();

        for (RailSegment segment : TransitData.rails) {
            if (!StringUtils.contains(segment.lineCode, lineCode)) {
                continue;
            }

            if (StringUtils.contains(segment.fromCode, fromCode) && StringUtils.contains(segment.toCode, toCode)) {
                for (int index = segment.startIndex; index <= segment.endIndex; ++index) {
                    path.add(TransitData.latLngs.get(index));
                }
            } else if (StringUtils.contains(segment.fromCode, toCode) && StringUtils.contains(segment.toCode, fromCode)) {
                // Segment stored in the opposite direction
                for (int index = segment.endIndex; index >= segment.startIndex; --index) {
                    path.add(TransitData.latLngs.get(index));
                }
            }
        }

        return path;
    }

    /**
     * Reads mmcity.csv from textDir, skipping blank lines, and sets currentCity from cityCode, so
     * cityCode must be set first; it does nothing while cities is filled.
     */
    public static void loadCities() {
        if (TransitData.cities.isEmpty()) {
            for (String line : readTextCsv("mmcity.csv")) {
                if (!StringUtils.isBlank(line)) {
                    TransitData.cities.add(new City(line));
                }
            }

            TransitData.currentCity = findCity(TransitData.cityCode);
        }

    }

    /**
     * The clears come first because each loader skips a non-empty list; the folders and codes are
     * set before anything is read, since the read helpers join file names with textDir and
     * dataDir. Rail paths, station info and timetables are cleared here but loaded later, through
     * loadInfo, loadInfoAll and loadTimetableData.
     */
    public static void init(String cityCode, String langCode, String textDir, String dataDir) {
        clearInfo();
        clearRail();
        clearTimetable();
        resetAll();
        clearLanguages();
        clearCities();
        TransitData.cityCode = cityCode;
        TransitData.langCode = langCode;
        TransitData.textDir = textDir;
        TransitData.dataDir = dataDir;
        loadCities();
        loadLanguages();
        loadAll();
    }

    /**
     * Reads a whole file from textDir, trims it and splits it into lines; unlike readDataCsv it
     * does not check that the file exists.
     */
    public static String[] readTextCsv(String fileName) {
        String text = FileIO.readText(FileUtils.join(TransitData.textDir, fileName)).trim();
        return StringUtils.splitLines(text);
    }

    /**
     * Reads a matrix of ints from dataDir through FileIO.readMatrix, asking for the given number
     * of rows; loadTimetable uses one row per Schedule.
     */
    public static int[][] readNumericCsv(String fileName, int rows) {
        return FileIO.readMatrix(FileUtils.join(TransitData.dataDir, fileName), rows, 2);
    }

    /**
     * Latest last arrival at a station on a date: every link ending at stationIndex is asked
     * through linkMaxTime, and the largest value other than -1 wins, or -1 when none runs.
     */
    public static int findMaxTime(int stationIndex, String date) {
        int maxTime = -1;
        boolean holiday = TransitData.holidays.contains(date);

        for (Link link : TransitData.links) {
            if (link.toStation == stationIndex) {
                int time = linkMaxTime(link, holiday);
                if (time != -1 && (maxTime == -1 || maxTime < time)) {
                    maxTime = time;
                }
            }
        }

        return maxTime;
    }

    /**
     * Latest last arrival for one link, or -1. For a way of type 0 it uses each link feeding this
     * one through transfersTo: this link's duration plus that link's last arrival plus the
     * transfer duration. Example: 3 + 1400 + 5 = 1408. Other ways use the arrival of their own
     * last run for the day type.
     */
    private static int linkMaxTime(Link link, boolean holiday) {
        int result = -1;
        Line way = getWay(link.wayIndex);

        Schedule schedule;
        if (way.type == 0) {
            // Latest arrival reachable by transferring off this link
            List<Criterion> transfers = transfersTo(link.index);
            for (Criterion criterion : transfers) {
                Link next = getLink(criterion.linkIndex);
                if ((holiday ? next.weekendLast : next.weekdayLast) == -1) {
                    continue; // no service onward that day
                }
                Transfer transfer = getTransferTo(criterion.transferIndex);
                schedule = holiday ? getWeekend(next.weekendLast) : getWeekday(next.weekdayLast);
                int time = link.duration + schedule.arrival + transfer.duration;
                if (result == -1 || result < time) {
                    result = time;
                }
            }
        } else {
            if (holiday) {
                if (link.weekendLast == -1) {
                    return result;
                }

                schedule = getWeekend(link.weekendLast);
            } else {
                if (link.weekdayLast == -1) {
                    return result;
                }

                schedule = getWeekday(link.weekdayLast);
            }

            result = schedule.arrival;
        }

        return result;
    }

    // Binary search over weekend schedules by departure time
    private static Schedule searchWeekendTime(int time, int first, int last) {
        // Same search as searchWeekdayTime over weekendSchedules, with the same ascending-order
        // and range preconditions.
        if (first == last) {
            return getWeekend(first);
        } else {
            int mid = (first + last) / 2;

            Schedule schedule;
            do {
                schedule = getWeekend(mid);
                if (time > schedule.departure) {
                    first = mid;
                } else {
                    if (time >= schedule.departure) {
                        break;
                    }

                    last = mid;
                }

                mid = (first + last) / 2;
            } while (last - first > 1);

            schedule = getWeekend(mid);
            return time == schedule.departure ? schedule : getWeekend(last);
        }
    }

    /**
     * Mirror of planDeparture going back in time: finds the latest run arriving at or before
     * time[0], moves time[0] back to its arrival and returns it, or null. transferIndex indexes
     * transferTo, and its duration is subtracted only when nextDay is nonzero; the day limit is
     * measured with the arguments of minutesBetween swapped.
     */
    public static Schedule planArrival(int transferIndex, int linkIndex, Date[] time) {
        Link link = getLink(linkIndex);
        if (transferIndex != -1) {
            Transfer transfer = getTransferTo(transferIndex);
            if (transfer.nextDay != 0) {
                time[0] = DateUtil.addMinutes(time[0], -transfer.duration);
            }
        }

        if (DateUtil.minutesBetween(Config2.dayBoundary, time[0]) > 1440) {
            return null;
        } else {
            // Minutes of the day; times before 02:00 belong to the previous service day
            int minutes = DateUtil.minutesBetween(time[0], Config2.epoch) % 1440;
            if (minutes < 120) {
                minutes += 1440;
            }

            if (link.weekdayFirst == -1 && link.weekdayLast == -1 && link.weekendFirst == -1 && link.weekendLast == -1) {
                // Without a timetable the link is taken to arrive at time[0] and to have left
                // duration minutes earlier.
                return new Schedule(-1, linkIndex, minutes - link.duration, minutes);
            } else {
                if (link.weekdayFirst == -1 || link.weekdayLast == -1 || link.weekendFirst == -1 || link.weekendLast == -1) {
                    if (!Config2.isHoliday(time[0]) && link.weekdayFirst == -1) {
                        return null;
                    }

                    if (Config2.isHoliday(time[0]) && link.weekendFirst == -1) {
                        return null;
                    }
                }

                Schedule schedule;
                if (!Config2.isHoliday(time[0])) {
                    // At or after the last arrival of the day, that last run is taken and time[0]
                    // moves back to it.
                    if (minutes >= getWeekday(link.weekdayLast).arrival) {
                        schedule = getWeekday(link.weekdayLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - minutes);
                    } else if (minutes < getWeekday(link.weekdayFirst).arrival) {
                        if (!Config2.isHoliday(DateUtil.addMinutes(time[0], -1440))) {
                            schedule = getWeekday(link.weekdayLast);
                        } else {
                            if (link.weekendLast == -1) {
                                return null;
                            }

                            schedule = getWeekend(link.weekendLast);
                        }

                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - 1440 - minutes);
                    } else {
                        // Otherwise the search returns the run arriving exactly at minutes or the
                        // latest one before it.
                        schedule = searchWeekdayArrival(minutes, link.weekdayFirst, link.weekdayLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - minutes);
                    }

                    if (DateUtil.minutesBetween(Config2.dayBoundary, time[0]) > 1440) {
                        return null;
                    }
                } else {
                    if (minutes >= getWeekend(link.weekendLast).arrival) {
                        schedule = getWeekend(link.weekendLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - minutes);
                    } else if (minutes < getWeekend(link.weekendFirst).arrival) {
                        // Before the first weekend arrival, a non-holiday previous day needs
                        // weekday service; a link without it returns null.
                        if (!Config2.isHoliday(DateUtil.addMinutes(time[0], -1440))) {
                            if (link.weekdayLast == -1) {
                                return null;
                            }

                            schedule = getWeekday(link.weekdayLast);
                        } else {
                            schedule = getWeekend(link.weekendLast);
                        }

                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - 1440 - minutes);
                    } else {
                        schedule = searchWeekendArrival(minutes, link.weekendFirst, link.weekendLast);
                        time[0] = DateUtil.addMinutes(time[0], schedule.arrival - minutes);
                    }

                    if (DateUtil.minutesBetween(Config2.dayBoundary, time[0]) > 1440) {
                        return null;
                    }
                }

                return schedule;
            }
        }
    }

    public static Line2 getLine(int index) {
        return TransitData.lines.get(index);
    }

    // Picks the text for the current language, falling back to the other variants
    public static String chooseLocalized(String cn, String tw, String en) {
        // currentLang must be set by loadAll, since it is dereferenced here. Primary cn prefers
        // cn, then tw, then en; primary tw prefers tw, then cn, then en. Any other primary takes
        // en when it is not blank, and otherwise tw or cn in the order the secondary locale gives,
        // ending in an empty string.
        String primary = TransitData.currentLang.primaryLocale;
        String secondary = TransitData.currentLang.secondaryLocale;
        String result;
        if (StringUtils.contains(primary, "cn")) {
            result = StringUtils.isBlank(cn) ? (StringUtils.isBlank(tw) ? en : tw) : cn;
        } else if (StringUtils.contains(primary, "tw")) {
            result = StringUtils.isBlank(tw) ? (StringUtils.isBlank(cn) ? en : cn) : tw;
        } else if (!StringUtils.isBlank(en)) {
            result = en;
        } else if (StringUtils.contains(secondary, "tw")) {
            result = StringUtils.isBlank(tw) ? (StringUtils.isBlank(cn) ? "" : cn) : tw;
        } else {
            result = StringUtils.isBlank(cn) ? (StringUtils.isBlank(tw) ? "" : tw) : cn;
        }

        return result;
    }

    /**
     * Builds count Schedules, each from one int row with its position as index, which is what a
     * Link's first and last indexes point at; a count of zero gives an empty list.
     */
    private static List<Schedule> loadTimetable(String fileName, int count) {
        List<Schedule> schedules = new ArrayList<>(count);
        int[][] rows = readNumericCsv(fileName, count);

        for (int index = 0; index < count; ++index) {
            Schedule schedule = new Schedule(index, rows[index]);
            schedules.add(schedule);
        }

        return schedules;
    }

    public static void clearCities() {
        TransitData.currentCity = null;
        TransitData.cities.clear();
    }

    /**
     * Returns the trimmed lines of a dataDir file, or an empty array when the file does not exist,
     * which leaves the calling loader's list empty.
     */
    public static String[] readDataCsv(String fileName) {
        String[] lines = new String[0];
        String path = FileUtils.join(TransitData.dataDir, fileName);
        if (FileUtils.exists(path)) {
            String text = FileIO.readText(path).trim();
            lines = StringUtils.splitLines(text);
        }

        return lines;
    }

    /**
     * First city whose code StringUtils.contains matches against code, or null.
     */
    public static City findCity(String code) {
        for (City city : TransitData.cities) {
            if (StringUtils.contains(code, city.code)) {
                return city;
            }
        }

        return null;
    }

    // Binary search over weekday schedules by arrival time; falls back to the lower bound
    private static Schedule searchWeekdayArrival(int time, int first, int last) {
        Schedule schedule;
        if (first != last) {
            int mid = (first + last) / 2;

            do {
                schedule = getWeekday(mid);
                if (time > schedule.arrival) {
                    first = mid;
                } else {
                    if (time >= schedule.arrival) {
                        break;
                    }

                    last = mid;
                }

                mid = (first + last) / 2;
            } while (last - first > 1);

            schedule = getWeekday(mid);
            if (time == schedule.arrival) {
                return schedule;
            }
        }

        return getWeekday(first);
    }

    public static Line getWay(int index) {
        return TransitData.ways.get(index);
    }

    /**
     * Parses mmlang.csv rows split on <,>, each keyed by its first column. The LangCD row supplies
     * langCodes and sets column to langCode's position plus one; rows before it, or a langCode not
     * found, use column 0, which stores the key itself as the localized name. Example: LangCD, ja,
     * en with langCode en gives column 2. Each non-blank row needs at least three columns.
     */
    public static void loadLanguages() {
        if (TransitData.langCodes.isEmpty()) {
            String[] lines = readTextCsv("mmlang.csv");
            int column = 0;

            for (String line : lines) {
                if (!StringUtils.isBlank(line)) {
                    String[] columns = StringUtils.split(line, "<,>");
                    String key = columns[0];
                    if (StringUtils.contains(key, "LangCD")) {
                        TransitData.langCodes.addAll(Arrays.asList(columns));
                        TransitData.langCodes.remove(0);
                        column = TransitData.langCodes.indexOf(TransitData.langCode) + 1;
                    } else if (StringUtils.contains(key, "LangName")) {
                        TransitData.langNames.addAll(Arrays.asList(columns));
                        TransitData.langNames.remove(0);
                    }

                    // Every row, the LangCD and LangName rows included, goes into all three name
                    // maps.
                    TransitData.localizedNames.put(key, columns[column]);
                    TransitData.primaryNames.put(key, columns[1]);
                    TransitData.secondaryNames.put(key, columns[2]);
                }
            }
        }

    }

    // Binary search over weekend schedules by arrival time; falls back to the lower bound
    private static Schedule searchWeekendArrival(int time, int first, int last) {
        Schedule schedule;
        if (first != last) {
            int mid = (first + last) / 2;

            do {
                schedule = getWeekend(mid);
                if (time > schedule.arrival) {
                    first = mid;
                } else {
                    if (time >= schedule.arrival) {
                        break;
                    }

                    last = mid;
                }

                mid = (first + last) / 2;
            } while (last - first > 1);

            schedule = getWeekend(mid);
            if (time == schedule.arrival) {
                return schedule;
            }
        }

        return getWeekend(first);
    }

    public static Link getLink(int index) {
        return TransitData.links.get(index);
    }

    /**
     * Falls back to the column 1 text when the localized text is blank or absent.
     */
    public static String getLangName(String key) {
        String name = localizedNames.get(key);
        return StringUtils.isBlank(name) ? primaryNames.get(key) : name;
    }

    public static void clearLanguages() {
        TransitData.langCodes.clear();
        TransitData.langNames.clear();
        TransitData.localizedNames.clear();
        TransitData.primaryNames.clear();
        TransitData.secondaryNames.clear();
    }

    public static Transfer getTransferFrom(int index) {
        return TransitData.transferFrom.get(index);
    }

    public static String getSecondaryName(String key) {
        return secondaryNames.get(key);
    }

    /**
     * Loads the dataDir tables; settings is read after loadConfig so it gets the first config row
     * or a default Config, and currentLang after loadLangs since it searches langs. Each loader
     * keeps a filled list, so resetAll must run first for fresh data.
     */
    public static void loadAll() {
        loadHolidays();
        loadConfig();
        settings = configs.isEmpty() ? new Config() : configs.get(0);
        loadLangs();
        loadUnos();
        loadFares();
        loadStations();
        loadLines();
        loadWays();
        loadLinks();
        loadTransferFrom();
        loadTransferTo();
        currentLang = findLangConfig(langCode);
    }

    /**
     * First lang whose code StringUtils.contains matches against code, or null.
     */
    public static Lang findLangConfig(String code) {
        for (Lang lang : TransitData.langs) {
            if (StringUtils.contains(code, lang.code)) {
                return lang;
            }
        }

        return null;
    }

    public static Transfer getTransferTo(int index) {
        return TransitData.transferTo.get(index);
    }

    /**
     * Empties the tables loadAll fills; settings is left as it is until loadAll replaces it.
     */
    public static void resetAll() {
        TransitData.currentLang = null;
        TransitData.holidays.clear();
        TransitData.configs.clear();
        TransitData.langs.clear();
        TransitData.unos.clear();
        TransitData.fares.clear();
        TransitData.stations.clear();
        TransitData.lines.clear();
        TransitData.ways.clear();
        TransitData.links.clear();
        TransitData.transferFrom.clear();
        TransitData.transferTo.clear();
    }

    /**
     * The header must come first, because the weekday and weekend loaders take their row counts
     * from it.
     */
    public static void loadTimetableData() {
        loadTimetableHeader();
        loadWeekday();
        loadWeekend();
    }

    /**
     * Readies Config2 for one search; the query itself comes after, through SearchOptions.
     */
    public static void prepareSearch() {
        loadTimetableData();
        // settings comes from config.csv, so loadAll must have run before a search is prepared.
        Config2.region = settings.region;
        Config2.timeMode = 0;
    }

    /**
     * Upper-cases code and returns the first of unos whose code StringUtils.contains matches; a
     * blank or unmatched code gives null.
     */
    public static Station findUno(String code) {
        if (!StringUtils.isBlank(code)) {
            code = code.toUpperCase();

            for (Station uno : TransitData.unos) {
                if (StringUtils.contains(code, uno.code)) {
                    return uno;
                }
            }
        }

        return null;
    }

    public static Schedule getWeekday(int index) {
        return TransitData.weekdaySchedules.get(index);
    }

    public static void clearTimetable() {
        TransitData.weekdayCount = 0;
        TransitData.weekendCount = 0;
        TransitData.weekdaySchedules.clear();
        TransitData.weekendSchedules.clear();
    }

    /**
     * Upper-cases unoName and returns the first station whose code matches, or null for a blank or
     * unmatched name.
     */
    public static Station2 findStation(String unoName) {
        if (!StringUtils.isBlank(unoName)) {
            unoName = unoName.toUpperCase();

            for (Station2 station : TransitData.stations) {
                if (StringUtils.contains(unoName, station.code)) {
                    return station;
                }
            }
        }

        return null;
    }

    public static Schedule getWeekend(int index) {
        return TransitData.weekendSchedules.get(index);
    }

    /**
     * Fills the three info lists that buildStationInfo reads; clearInfo resets them.
     */
    public static void loadInfoAll() {
        loadInfoCn();
        loadInfoTw();
        loadInfoEn();
    }

    /**
     * Looks up the station's code in each info list and picks every field through chooseLocalized,
     * so each field may come from a different language; a list without a match contributes an
     * empty Station3.
     */
    public static Station3 buildStationInfo(int stationIndex) {
        Station3 result = new Station3();
        Station2 station = TransitData.stations.get(stationIndex);
        String unoName = station.code;
        Station3 cn = findInfo(TransitData.infoCn, unoName);
        Station3 tw = findInfo(TransitData.infoTw, unoName);
        Station3 en = findInfo(TransitData.infoEn, unoName);
        result.name = chooseLocalized(cn.name, tw.name, en.name);
        result.address = chooseLocalized(cn.address, tw.address, en.address);
        result.phone = chooseLocalized(cn.phone, tw.phone, en.phone);
        result.openTime = chooseLocalized(cn.openTime, tw.openTime, en.openTime);
        result.notes = chooseLocalized(cn.notes, tw.notes, en.notes);
        return result;
    }

    /**
     * Loads rails and latLngs, both needed before getRailPath.
     */
    public static void loadInfo() {
        loadRails();
        loadLatLngs();
    }

    /**
     * Wraps each link leaving the station in a Criterion with transfer index -1, which
     * planDeparture reads as boarding without a transfer.
     */
    public static List<Criterion> linksFrom(int stationIndex) {
        List<Criterion> result = new ArrayList<>();

        for (Link link : TransitData.links) {
            if (link.fromStation == stationIndex) {
                result.add(new Criterion(-1, link.index));
            }
        }

        return result;
    }

    public static void clearRail() {
        TransitData.rails.clear();
        TransitData.latLngs.clear();
    }

    /**
     * Same for links arriving at the station, matching planArrival's -1 transfer index.
     */
    public static List<Criterion> linksTo(int stationIndex) {
        List<Criterion> result = new ArrayList<>();

        for (Link link : TransitData.links) {
            if (link.toStation == stationIndex) {
                result.add(new Criterion(-1, link.index));
            }
        }

        return result;
    }

    public static void clearInfo() {
        TransitData.infoCn.clear();
        TransitData.infoTw.clear();
        TransitData.infoEn.clear();
    }

    /**
     * Lists links reachable from this link through its transferFrom range, both ends inclusive;
     * either end -1 means no transfers. Targets ending at this link's own start station are
     * skipped, so no transfer leads straight back.
     */
    public static List<Criterion> transfersFrom(int linkIndex) {
        List<Criterion> result = new ArrayList<>();
        Link link = getLink(linkIndex);
        if (link.transferFromStart != -1 && link.transferFromEnd != -1) {
            for (int index = link.transferFromStart; index <= link.transferFromEnd; ++index) {
                Transfer transfer = getTransferFrom(index);
                Link other = getLink(transfer.toLink);
                if (link.fromStation != other.toStation) {
                    result.add(new Criterion(transfer.index, other.index));
                }
            }
        }

        return result;
    }

    /**
     * Mirror over transferTo: links feeding this one, skipping any that start at this link's end
     * station.
     */
    public static List<Criterion> transfersTo(int linkIndex) {
        List<Criterion> result = new ArrayList<>();
        Link link = getLink(linkIndex);
        if (link.transferToStart != -1 && link.transferToEnd != -1) {
            for (int index = link.transferToStart; index <= link.transferToEnd; ++index) {
                Transfer transfer = getTransferTo(index);
                Link other = getLink(transfer.fromLink);
                if (link.toStation != other.fromStation) {
                    result.add(new Criterion(transfer.index, other.index));
                }
            }
        }

        return result;
    }

    /**
     * Stores each line unchanged, so dates passed to findMinTime and findMaxTime must be written
     * the same way.
     */
    private static void loadHolidays() {
        if (TransitData.holidays.isEmpty()) {
            String[] lines = readDataCsv("holiday.csv");
            TransitData.holidays.addAll(Arrays.asList(lines));
        }

    }

    public static Station getLineUno(int lineIndex) {
        Line2 line = getLine(lineIndex);
        return findUno(line.code);
    }

    private static void loadConfig() {
        if (TransitData.configs.isEmpty()) {
            for (String line : readDataCsv("config.csv")) {
                TransitData.configs.add(new Config(line));
            }
        }

    }

    public static Station getStationUno(int stationIndex) {
        Station2 station = getStation(stationIndex);
        return findUno(station.code);
    }

    private static void loadLangs() {
        if (TransitData.langs.isEmpty()) {
            for (String line : readDataCsv("lang.csv")) {
                TransitData.langs.add(new Lang(line));
            }
        }

    }

    private static void loadUnos() {
        if (TransitData.unos.isEmpty()) {
            for (String line : readDataCsv("uno.csv")) {
                TransitData.unos.add(new Station(line));
            }
        }

    }

    private static void loadFares() {
        if (TransitData.fares.isEmpty()) {
            for (String line : readDataCsv("fare.csv")) {
                TransitData.fares.add(new Fare(line));
            }
        }

    }

    /**
     * Assigns a new list rather than filling the old one, so a reference to stations taken before
     * loading keeps seeing an empty list; the loaders below do the same.
     */
    private static void loadStations() {
        if (TransitData.stations.isEmpty()) {
            String[] lines = readDataCsv("station.csv");
            int length = lines.length;
            TransitData.stations = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.stations.add(new Station2(index, lines[index]));
            }
        }

    }

    private static void loadLines() {
        if (TransitData.lines.isEmpty()) {
            String[] lines = readDataCsv("line.csv");
            int length = lines.length;
            TransitData.lines = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.lines.add(new Line2(index, lines[index]));
            }
        }

    }

    private static void loadWays() {
        if (TransitData.ways.isEmpty()) {
            String[] lines = readDataCsv("way.csv");
            int length = lines.length;
            TransitData.ways = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.ways.add(new Line(index, lines[index]));
            }
        }

    }

    private static void loadLinks() {
        if (TransitData.links.isEmpty()) {
            String[] lines = readDataCsv("link.csv");
            int length = lines.length;
            TransitData.links = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.links.add(new Link(index, lines[index]));
            }
        }

    }

    private static void loadTransferFrom() {
        if (TransitData.transferFrom.isEmpty()) {
            String[] lines = readDataCsv("transferfrom.csv");
            int length = lines.length;
            TransitData.transferFrom = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.transferFrom.add(new Transfer(index, lines[index]));
            }
        }

    }

    private static void loadTransferTo() {
        if (TransitData.transferTo.isEmpty()) {
            String[] lines = readDataCsv("transferto.csv");
            int length = lines.length;
            TransitData.transferTo = new ArrayList<>(length);

            for (int index = 0; index < length; ++index) {
                TransitData.transferTo.add(new Transfer(index, lines[index]));
            }
        }

    }

    /**
     * Reads weekdayCount and weekendCount from columns 1 and 2 of the first timetable.csv row, so
     * the file must exist; it reads again on each call while weekdayCount is still zero.
     */
    private static void loadTimetableHeader() {
        if (TransitData.weekdayCount == 0) {
            String[] lines = readDataCsv("timetable.csv");
            String[] header = StringUtils.splitCsvLine(lines[0]);
            TransitData.weekdayCount = Integer.parseInt(header[1]);
            TransitData.weekendCount = Integer.parseInt(header[2]);
        }

    }

    /**
     * Needs weekdayCount from loadTimetableHeader; while that is zero the list stays empty.
     */
    private static void loadWeekday() {
        if (TransitData.weekdaySchedules.isEmpty()) {
            TransitData.weekdaySchedules = loadTimetable("weekday.csv", TransitData.weekdayCount);
        }

    }

    private static void loadWeekend() {
        if (TransitData.weekendSchedules.isEmpty()) {
            List<Schedule> schedules;
            // Without a weekend timetable the weekday one is shared
            if (TransitData.weekendCount == 0) {
                // loadWeekday runs first so the shared list is filled; afterwards both fields
                // refer to one list, so clearing either empties both.
                loadWeekday();
                schedules = TransitData.weekdaySchedules;
            } else {
                schedules = loadTimetable("weekend.csv", TransitData.weekendCount);
            }

            TransitData.weekendSchedules = schedules;
        }

    }
}
