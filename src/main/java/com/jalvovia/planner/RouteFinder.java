/*
 * Plans timed transit journeys between Config2.originStop and Config2.destination and returns them
 * as numbered Journey objects. find() runs the stages in a fixed order, and they share state only
 * through this object's fields. expandFrom grows a candidate set for each link, and buildPaths
 * traces the candidates that reach the destination back into Routes. mergeChosen keeps at most ten
 * of these and splices pairs of them at transfer or hub stations to find more. collectPaths,
 * pickTrips and numberResults then drop routes with repeated stations, attach concrete schedules,
 * build itineraries and number them.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RouteFinder {
    /**
     * Keyed by PathPair, so accept can tell whether an equal path is already stored and which
     * object holds that slot.
     */
    public RedBlackTree seen;
    /**
     * Holds the best paths found so far, capped at ten by initSeen; peek() gives the entry that
     * isPastLimit and checkJoin treat as the worst to beat.
     */
    public PriorityStore solutions;
    /**
     * Candidates whose transfer link starts at Config2.destination, filled by expandFrom and
     * drained by buildPaths.
     */
    public RedBlackTree pending;
    /**
     * One CandidateSet per entry of TransitData.links, so a link index addresses its set directly.
     */
    public List<CandidateSet> nodes;
    /**
     * Requests offered by buildPaths; their constraints become the initial Routes.
     */
    public PriorityStore matches;
    /**
     * First the routes from buildPaths, later replaced by collectPaths with the filtered
     * solutions.
     */
    public List<Route> paths;
    public List<Journey> results;
    /**
     * The position of a PathPair in this list is the pathIndex carried by its Segments, so entries
     * must only ever be appended.
     */
    public List<PathPair> chosen;
    public List<TripRecord> picks;

    /**
     * Scans every Fare whose lineNames include the route and sets the result from that fare, so
     * when several match, the last one in TransitData.fares decides; with no match the result is
     * 0.
     */
    private float fareFor(String routeName, String fromName, String toName) {
        float fare = 0.0f;

        for (Fare f : TransitData.fares) {
            if (!f.lineNames.contains(routeName))
                continue;
            String c = f.fixedFare;
            // A blank fixed fare means the price comes from the fare table, looked up by the
            // positions of the two stations in the fare's station list.
            if (DateUtil.isBlank(c)) {
                int ia = f.stationNames.indexOf(fromName);
                int ib = f.stationNames.indexOf(toName);
                fare = f.lookup(ia, ib);
            } else {
                fare = Float.parseFloat(c);
            }
        }

        return fare;
    }

    /**
     * Returns null for a missing criterion or one with transferIndex -1, which marks the first
     * link of a chain with no incoming transfer.
     */
    private Transfer transferOf(Criterion c) {
        if (c == null || c.transferIndex == -1)
            return null;
        return TransitData.getTransferTo(c.transferIndex);
    }

    /**
     * Replays the route through a fresh Schedule2 and cuts it into RouteInfo legs. A transfer of
     * zero minutes means the rider stays aboard, so only a stop is recorded; any other transfer
     * closes the open leg. Legs are collected in walk order and reversed at the end, and
     * fillDurations then corrects totals and sets fares.
     */
    private Journey buildItinerary(Route path, Schedule2 sched) {
        Journey result = new Journey();

        result.departTime = DateUtil.formatTime(sched.startTime);
        result.arriveTime = DateUtil.formatTime(sched.endTime);
        result.totalMinutes = String.format("%d", sched.duration + sched.delay);
        result.rideMinutes = String.format("%d", sched.duration);
        result.waitMinutes = String.format("%d", sched.delay);
        result.cost = String.format("%d", sched.cost);
        result.fare = "";
        result.transferCount = String.format("%d", sched.transfers);

        // The runner's Schedule2 calls below run while these values are pushed; they are popped in
        // reverse order just before returning.
        Config2.pushDate(sched.endTime);
        Config2.pushFlag(1);

        Schedule2 runner = new Schedule2();
        int firstId = path.startIndex;
        runner.applyLeg(firstId);
        Link startLink = TransitData.getLink(firstId);
        Line startRoute = TransitData.getWay(startLink.wayIndex);
        Line2 startLine = TransitData.getLine(startRoute.line2Index);

        RouteInfo route = new RouteInfo();
        // The first leg opened is tied to the origin stop and the journey's arrival time; because
        // of the reversal at the end it becomes the last leg.
        route.toStation = TransitData.getStation(Config2.originStop).code;
        route.arriveTime = result.arriveTime;

        int travel = startLink.duration;
        int stops = 1;

        Link prevLink = startLink;
        Line prevRoute = startRoute;
        Line2 prevLine = startLine;

        for (int i = 0; i < path.indices.size(); i++) {
            int tid = path.indexAt(i);
            Transfer xfer = TransitData.getTransferTo(tid);
            Link nextLink = TransitData.getLink(xfer.fromLink);
            Line nextRoute = TransitData.getWay(nextLink.wayIndex);
            Line2 nextLine = TransitData.getLine(nextRoute.line2Index);

            // Same vehicle continues: the stop is added, its ride time is added to the open leg,
            // and the leg stays open.
            if (xfer.duration == 0) {
                stops += 1;
                travel += nextLink.duration;
                route.stopStations.add(TransitData.getStation(prevLink.fromStation).code);
                route.stopTimes.add(DateUtil.formatTime(runner.startTime));
                runner.addSegment(xfer.index, nextLink.index);
                prevLink = nextLink;
                prevRoute = nextRoute;
                prevLine = nextLine;
                continue;
            }

            // A real transfer closes the open leg with the station and time reached so far and the
            // transfer's wait.
            route.fromStation = TransitData.getStation(prevLink.fromStation).code;
            route.departTime = DateUtil.formatTime(runner.startTime);
            route.stopCount = String.format("%d", stops);
            route.lineCode = prevLine.code;
            route.routeName = prevRoute.name;
            route.fare = "";
            route.transferMinutes = String.format("%d", xfer.duration);
            route.rideMinutes = String.format("%d", travel);

            result.legs.add(route);

            // The runner's duration before and after this segment gives the minutes it adds; with
            // 30 before and 42 after, the next leg's arrival time is 12 minutes after
            // runner.startTime.
            int before = runner.duration;
            runner.addSegment(xfer.index, nextLink.index);
            int after = runner.duration;

            travel = nextLink.duration;
            stops = 1;

            prevLink = nextLink;
            prevRoute = nextRoute;
            prevLine = nextLine;

            route = new RouteInfo();
            route.toStation = TransitData.getStation(nextLink.toStation).code;
            route.arriveTime = DateUtil.formatTime(new Date(runner.startTime.getTime() + (after - before) * 60000));
        }

        // The leg still open when the walk ends is closed at the destination and takes the
        // journey's departure time.
        route.fromStation = TransitData.getStation(Config2.destination).code;
        route.departTime = result.departTime;
        route.stopCount = String.format("%d", stops);
        route.rideMinutes = String.format("%d", travel);
        route.lineCode = prevLine.code;
        route.routeName = prevRoute.name;
        route.fare = "";
        route.transferMinutes = String.format("%d", 0);

        result.legs.add(route);
        // The legs and each leg's stop lists are reversed so they read in the opposite of build
        // order.
        Collections.reverse(result.legs);

        for (int i = 0; i < result.legs.size(); i++) {
            Collections.reverse(result.legs.get(i).stopStations);
            Collections.reverse(result.legs.get(i).stopTimes);
        }

        fillDurations(result, sched);
        Config2.popFlag();
        Config2.popDate();

        return result;
    }

    /**
     * Replays the route's first link and then each transfer into a Schedule2 for time t. Because
     * of the short-circuit &&, no further segment is added after the first failure, and any
     * failure yields null.
     */
    private Schedule2 findTrip(Route p, Date t) {

        // These pushed values are popped before returning on both outcomes, so callers see Config2
        // unchanged.
        Config2.pushDate(t);
        Config2.pushFlag(1);

        Schedule2 s = new Schedule2();
        int i = p.startIndex;
        boolean ok = s.applyLeg(i);

        for (Integer x : p.indices) {
            int idx = x;
            Transfer x2 = TransitData.getTransferTo(idx);
            int j = x2.fromLink;
            ok = ok && s.addSegment(idx, j);
        }

        if (!ok)
            s = null;
        Config2.popFlag();
        Config2.popDate();
        return s;
    }

    /**
     * Gives the route at position a the id startId + a; the id is advanced even for routes with no
     * transfers, so ids stay equal to list positions when startId matches. While walking each
     * route, every station flagged as transfer or hub gets a pair: a forward Segment covering hops
     * [0, hop) with the schedule accumulated so far, and a backward Segment covering [hop, size)
     * with the remainder.
     */
    private DualTreeIndex buildGraph(int startId, List<PathPair> routes) {
        DualTreeIndex index = new DualTreeIndex();
        int next = startId;

        for (int a = 0; a < routes.size(); a++) {
            final PathPair tripPairA = routes.get(a);
            if (tripPairA.route.indices.size() == 0) {
                next++;
                continue;
            }

            PathPair groupA = new PathPair(tripPairA);
            Schedule2 segA = new Schedule2();
            // segA grows as the walk advances and segB starts from the path summary and shrinks,
            // so at any station the two split the whole path.
            Schedule2 segB = new Schedule2(groupA.path.summary);

            List<Leg> fwd = new ArrayList<Leg>();
            List<Leg> rev = new ArrayList<Leg>();
            rev.addAll(groupA.path.steps);

            segA.applyLeg(groupA.route.startIndex);
            // Removes the delay of the first leg, which segA has just applied, from segB.
            segB.delay -= segA.delay;

            Link cur = TransitData.getLink(groupA.route.startIndex);
            fwd.add(new Leg(cur.wayIndex, cur.toStation));
            int hop = 0;

            for (Integer k : groupA.route.indices) {
                segB.removeLeg(cur.index, k);

                // The backward step list loses its front step on each hop but always keeps at
                // least one.
                if (rev.size() > 1)
                    rev.remove(0);

                Station2 st = TransitData.getStation(cur.fromStation);
                if (st.transferFlag == 1 || st.hubFlag == 1) {
                    Segment t1 = new Segment(next, 0, hop, cur.fromStation, fwd, segA);
                    Segment t2 = new Segment(next, hop, groupA.route.indices.size(), cur.fromStation, rev, segB);

                    index.addPair(cur.fromStation, t1, t2);
                }

                // hop counts the transfers already passed; for example, at the third station on a
                // path with five transfers, the forward segment spans hops 0 to 2 and the backward
                // one spans 2 to 5.
                hop++;

                Transfer xr = TransitData.getTransferTo(k);
                cur = TransitData.getLink(xr.fromLink);
                segA.addSegment(k, xr.fromLink);
                fwd.add(new Leg(cur.wayIndex, cur.toStation));
            }

            next++;
        }

        return index;
    }

    private CandidateSet nodeAt(int id) {
        return nodes.get(id);
    }

    /**
     * Moves to the predecessor: the link comes from the criterion's transfer toLink, and c2.index
     * is the predecessor's position in that link's set.
     */
    private Candidate stepBack(Candidate c2) {
        int id = parentLinkOf(c2.query.criteria);
        int pos = c2.index;
        return nodeAt(id).getCandidate(pos);
    }

    /**
     * Two links count as the same line when they are identical or their ways share a line2Index.
     */
    private boolean sameLine(int la, int lb) {
        if (la == lb)
            return true;
        Link x = TransitData.getLink(la);
        Link y = TransitData.getLink(lb);
        Line r1 = TransitData.getWay(x.wayIndex);
        Line r2 = TransitData.getWay(y.wayIndex);

        return r1.line2Index == r2.line2Index;
    }

    /**
     * When seen already holds this exact object, the path is rejected. When an equal but different
     * object is stored, that one is removed from solutions so the new one can take its place. The
     * result is whatever solutions.offer reports.
     */
    private boolean accept(PathPair p) {
        PathPair stored = (PathPair) seen.put(p, 15);
        if (stored != null) {
            if (stored == p)
                return false;
            solutions.remove(stored);
        }

        return solutions.offer(p);
    }

    /**
     * Two trips overlap when their first links are on the same line, they have the same number of
     * transfers, and each pair of transfers at the same position enters links on the same line.
     * Routes with no transfers are compared only by their first link.
     */
    private boolean overlaps(TripRecord ta, TripRecord tb) {
        Route ra = ta.route;
        Route rb = tb.route;
        boolean similar = sameLine(ra.startIndex, rb.startIndex);
        if (similar) {
            similar = ra.indices.size() == rb.indices.size();
            if (similar) {
                for (int idx = 0; idx < ra.indices.size(); idx++) {
                    int v1 = ra.indexAt(idx);
                    int v2 = rb.indexAt(idx);
                    similar = sameNode(v1, v2);
                    if (!similar)
                        break;
                }
            }
        }

        return similar;
    }

    /**
     * Collects both stations of the first link and then the fromStation of each transfer's link;
     * the first repeat ends the scan. For example, a route starting on A to B that later enters a
     * link leaving A is rejected.
     */
    private boolean hasRepeat(Route p) {
        boolean repeat = false;
        List<Integer> visited = new ArrayList<Integer>();
        int start = p.startIndex;
        Link s = TransitData.getLink(start);
        visited.add(s.toStation);
        visited.add(s.fromStation);

        for (Integer x : p.indices) {
            int v = x;
            Transfer jx = TransitData.getTransferTo(v);
            Link j = TransitData.getLink(jx.fromLink);
            if (visited.contains(j.fromStation)) {
                repeat = true;
                break;
            }
            visited.add(j.fromStation);
        }

        return repeat;
    }

    /**
     * After finding the trip at the anchor, searches again from one minute before its end. It
     * keeps each new result as long as the start time is unchanged, and returns the last schedule
     * found with that start.
     */
    private Schedule2 latestTrip(Route p, Date anchor) {
        Schedule2 s = findTrip(p, anchor);
        if (s == null)
            return null;

        while (true) {
            Date t = DateUtil.addMinutes(s.endTime, -1);
            Schedule2 again = findTrip(p, t);
            if (again != null && again.startTime.equals(s.startTime)) {
                s = again;
            } else {
                break;
            }
        }

        return s;
    }

    /**
     * Only applies once solutions holds ten entries; then a segment whose summary compares equal
     * to or after the worst stored path cannot help, and callers stop scanning their segment list.
     */
    private boolean isPastLimit(Segment t) {
        final int LIMIT = 10;
        if (solutions.size() == LIMIT) {
            PathPair worst = (PathPair) solutions.peek();
            Schedule2 a = t.path.summary;
            Schedule2 b = worst.path.summary;
            if (Comparators.compare(a, b) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tries to splice the source path's part up to src.endHop onto the target path's part from
     * trg.startHop, through a transfer leaving the exit link. slot[0] is cleared first, so callers
     * never read a stale result. Only the first matching transfer in the exit link's range is
     * tried.
     */
    private boolean tryJoin(Segment src, Segment trg, PathPair[] slot) {
        slot[0] = null;

        PathPair pa = chosen.get(src.pathIndex);
        PathPair pb = chosen.get(trg.pathIndex);

        int exitId = pa.route.indexAt(src.endHop);
        Transfer ex = TransitData.getTransferTo(exitId);
        // The exit link is the one the source's transfer at endHop points to, and the entry link
        // is the one the target's transfer at startHop leaves from.
        int exitLink = ex.toLink;

        int enterId = pb.route.indexAt(trg.startHop);
        Transfer en = TransitData.getTransferTo(enterId);
        int enterLink = en.fromLink;

        Link exitNode = TransitData.getLink(exitLink);
        Link enterNode = TransitData.getLink(enterLink);

        if (exitNode.toStation == enterNode.fromStation) {
            return false;
        }

        Route joined = new Route();
        joined.startIndex = pa.route.startIndex;

        // The source route's transfers from startHop up to, but not including, endHop are copied.
        // The connecting transfer and then the target's transfers after startHop follow.
        for (int i = src.startHop; i < src.endHop; i++) {
            joined.indices.add(pa.route.indices.get(i));
        }

        // A bound of -1 means the exit link has no transfer range to search.
        if (exitNode.transferToStart == -1 || exitNode.transferToEnd == -1) {
            return false;
        }

        for (int id = exitNode.transferToStart; id <= exitNode.transferToEnd; id++) {
            Transfer t3 = TransitData.getTransferTo(id);
            if (t3.fromLink != enterLink)
                continue;

            joined.addIndex(t3.index);

            for (int i = trg.startHop + 1; i < trg.endHop; i++) {
                joined.indices.add(pb.route.indices.get(i));
            }

            // toPath returns null for a path without steps, which makes the join fail.
            slot[0] = toPath(joined);
            return slot[0] != null;
        }

        return false;
    }

    /**
     * order and cons are parallel lists, so positions from indexOfValid address both. Excludes the
     * legs at those positions, or every leg when there is none, so the next trace from the same
     * pending candidate must take another way. dropTrack.add is true only the first time a leg is
     * seen, so a false result means nothing new was excluded.
     */
    private boolean markUsed(List<Leg> order, List<Criterion> cons, RedBlackTree dropTrack) {
        boolean changed = false;
        List<Integer> marks = indexOfValid(cons);

        if (marks.size() == 0) {
            for (int idx = 0; idx < order.size(); idx++) {
                Leg l = order.get(idx);
                if (dropTrack.add(l)) {
                    nodeAt(l.nodeIndex).exclude(l.stopIndex);
                    changed = true;
                }
            }
        } else {
            for (int idx = 0; idx < marks.size(); idx++) {
                Leg l = order.get(marks.get(idx));
                if (dropTrack.add(l)) {
                    nodeAt(l.nodeIndex).exclude(l.stopIndex);
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Returns -1 for the first link of a chain; otherwise the link the criterion's transfer points
     * to.
     */
    private int parentLinkOf(Criterion c) {
        if (c == null || c.transferIndex == -1)
            return -1;
        Transfer t = TransitData.getTransferTo(c.transferIndex);
        return t.toLink;
    }

    /**
     * Returns -1 when the two summaries combined are no better than the worst of ten stored paths,
     * and callers stop scanning. Returns 1 when the splice was built and accepted, with the path
     * in slot[0], and 0 otherwise.
     */
    private int checkJoin(Segment s1, Segment s2, PathPair[] slot) {
        int out = 0;

        Schedule2 probe = new Schedule2(s1.path.summary);
        probe.accumulate(s2.path.summary);

        final int LIMIT = 10;
        if (solutions.size() == LIMIT) {
            PathPair worst = (PathPair) solutions.peek();
            if (Comparators.compare(probe, worst.path.summary) >= 0) {
                out = -1;
            }
        }

        if (out == 0 && tryJoin(s1, s2, slot)) {
            if (accept(slot[0])) {
                out = 1;
            }
        }

        return out;
    }

    /**
     * Returns null when the built PathPair has no steps.
     */
    private PathPair toPath(Route p) {
        PathPair out = new PathPair(p);
        if (out.path.steps.size() == 0) {
            out = null;
        }
        return out;
    }

    /**
     * cons must not be empty: its first criterion gives the start link, and every later transfer
     * index other than -1 is appended in order.
     */
    private Route toRoute(List<Criterion> cons) {
        Route p = new Route();

        p.startIndex = cons.get(0).linkIndex;

        for (Criterion c : cons) {
            if (c.transferIndex != -1) {
                p.addIndex(c.transferIndex);
            }
        }

        return p;
    }

    /**
     * Two transfers count as the same node when they are identical or enter links on the same
     * line.
     */
    private boolean sameNode(int a, int b) {
        if (a == b)
            return true;
        Transfer ta = TransitData.getTransferTo(a);
        Transfer tb = TransitData.getTransferTo(b);
        return sameLine(ta.fromLink, tb.fromLink);
    }

    /**
     * Must run before expandFrom, which indexes nodes by link index and fills pending.
     */
    private void initNodes() {
        pending = new RedBlackTree(6);
        int sz = TransitData.links.size();
        nodes = new ArrayList<CandidateSet>(sz);
        for (int i = 0; i < sz; i++) {
            nodes.add(new CandidateSet());
        }
    }

    /**
     * Resets the stores that buildPaths fills.
     */
    private void initIndex() {
        int sz = 10;
        matches = new PriorityStore(7, sz);
        paths = new ArrayList<Route>(sz);
    }

    /**
     * The limit of ten must match the literal ten in isPastLimit and checkJoin, which test for a
     * full store.
     */
    private void initSeen() {
        final int LIMIT = 10;
        solutions = new PriorityStore(9, LIMIT);
        seen = new RedBlackTree(16);
    }

    private void initResults() {
        final int want = Config2.maxResults;
        results = new ArrayList<Journey>(want);
    }

    /**
     * Exchange sort: each later element that compares as 1 against the element at position i is
     * swapped in. Position i therefore ends with an element that no later one precedes; this takes
     * quadratic time and does not keep the order of equal elements.
     */
    private void sortPicks(List<TripRecord> arr) {
        int i = 0;
        while (i < arr.size()) {
            TripRecord top = arr.get(i);
            int j = i + 1;
            while (j < arr.size()) {
                TripRecord cand = arr.get(j);
                int ord = Comparators.compare(top.summary, cand.summary);
                if (ord == 1) {
                    arr.set(i, cand);
                    arr.set(j, top);
                    top = cand;
                }
                j = j + 1;
            }
            i++;
        }
    }

    /**
     * Returns the positions of criteria that have a transfer and whose link holds more than one
     * candidate.
     */
    private List<Integer> indexOfValid(List<Criterion> cons) {
        List<Integer> out = new ArrayList<Integer>();
        for (int k = 0; k < cons.size(); k++) {
            Criterion c = cons.get(k);
            Transfer t = transferOf(c);
            if (t == null)
                continue;

            final int id = c.linkIndex;
            CandidateSet node = nodeAt(id);
            if (node.candidates.size() > 1)
                out.add(k);
        }
        return out;
    }

    /**
     * Total minutes come from the clock times, and wait is total minus ride: from 8:00 to 9:10 is
     * 70 minutes, and with 55 minutes riding the wait is 15. The transfer count then drops by one,
     * down to zero, for each stop in TransitData.unos of kind "WW" whose lineCode equals a leg's
     * route name.
     */
    private void fillDurations(Journey journey, Schedule2 sched) {
        long diff = sched.endTime.getTime() - sched.startTime.getTime();
        diff /= 60000;
        journey.totalMinutes = String.format("%d", diff);
        journey.waitMinutes = String.format("%d", Integer.parseInt(journey.totalMinutes) - Integer.parseInt(journey.rideMinutes));

        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo route = journey.legs.get(i);
            for (Station hu : TransitData.unos) {
                if (hu.lineCode.equals(route.routeName) && hu.kind.equals("WW")) {
                    int cnt = Integer.parseInt(journey.transferCount);
                    if (cnt > 0) {
                        cnt -= 1;
                        journey.transferCount = String.format("%d", cnt);
                    }
                }
            }
        }

        int startIdx = -1;
        String s1 = "";
        String s2 = "";

        // Consecutive legs share one fare while some Fare entry lists both the group's first route
        // and the current one. The group's fare goes on its first leg, priced from the first leg's
        // start to the last leg's end station.
        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo route = journey.legs.get(i);

            if (i == 0) {
                s1 = route.fromStation;
                s2 = route.toStation;
                startIdx = i;
            } else {

                RouteInfo rs = journey.legs.get(startIdx);
                boolean match = false;
                for (Fare f : TransitData.fares) {
                    if (f.lineNames.contains(rs.routeName) && f.lineNames.contains(route.routeName)) {
                        match = true;
                        break;
                    }
                }

                if (match) {
                    s2 = route.toStation;
                } else {
                    rs.fare = formatAmount(fareFor(rs.routeName, s1, s2));
                    s1 = route.fromStation;
                    s2 = route.toStation;
                    startIdx = i;
                }
            }

            // The open group's fare is recomputed after every leg, so its first leg ends with the
            // price for the whole span. For example, with legs on lines X and Y listed in one
            // Fare, the first leg is priced from its start to the second leg's end, and the second
            // leg stays blank.
            RouteInfo tail = journey.legs.get(startIdx);
            tail.fare = formatAmount(fareFor(tail.routeName, s1, s2));
        }

        float total = 0.0f;
        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo r = journey.legs.get(i);
            // Blank fares belong to legs inside a group and are shown as "0" without adding to the
            // total.
            if (DateUtil.isBlank(r.fare)) {
                r.fare = "0";
            } else {
                total += Float.parseFloat(r.fare);
            }
        }

        journey.fare = formatAmount(total);
    }

    /**
     * The value is rounded to the cent, and trailing zeros are dropped. 12.346 gives "12.35",
     * 3.5 gives "3.5" and 7.0 gives "7".
     */
    private String formatAmount(float value) {
        // Exact zero returns early; values that round to zero cents, such as 0.004, also give "0"
        // through the general path.
        if (value == 0.0f)
            return "0";

        int temp = Math.round(value * 100.0f);
        int whole = temp / 100;
        int part1 = (temp % 100) / 10;
        int part2 = temp % 10;
        String result;

        if (part2 == 0) {
            if (part1 == 0) {
                result = String.format("%d", whole);
            } else {
                result = String.format("%d.%d", whole, part1);
            }
        } else {
            result = String.format("%d.%d%d", whole, part1, part2);
        }

        return result;
    }

    /**
     * Collects up to cap schedules, the first searched from Config2.startDate and each later one
     * from one minute before the previous end. A cap of zero or less, or a failed search, ends the
     * list.
     */
    private List<Schedule2> findTrips(Route p, int cap) {
        List<Schedule2> out = new ArrayList<Schedule2>(cap);
        Date t = Config2.startDate;

        while (cap > 0) {
            Schedule2 s = latestTrip(p, t);
            if (s == null)
                break;
            t = DateUtil.addMinutes(s.endTime, -1);
            out.add(s);
            cap--;
        }

        return out;
    }

    /**
     * Builds a graph for the new paths and, at each of their stations, joins new forward segments
     * with existing backward segments of big, and new backward segments with existing forward
     * ones. Segments that big.addForward or big.addBackward accept are stored in big, so later
     * rounds join against them too. Returns the splices that were accepted.
     */
    private List<PathPair> expand(DualTreeIndex big, List<PathPair> tmp) {
        List<PathPair> out = new ArrayList<PathPair>();
        // The new ids must start at chosen.size() and the paths be appended right after, so each
        // Segment.pathIndex resolves to its own path in tryJoin.
        int idSeed = chosen.size();
        DualTreeIndex tab = buildGraph(idSeed, tmp);

        PathPair[] slot = new PathPair[1];
        chosen.addAll(tmp);

        int sz = tab.keys.size();
        for (int i = 0; i < sz; i++) {
            List<Segment> fwd = (List<Segment>) tab.forwardTree(i).toList();
            List<Segment> rev = (List<Segment>) tab.backwardTree(i).toList();
            int node = tab.keyAt(i);

            // A result of -1 means big has no segments at this station yet, so the new ones are
            // only inserted.
            int j = big.keys.indexOf(node);

            RedBlackTree a = null;
            RedBlackTree b = null;

            if (j != -1) {
                a = big.forwardTree(j);
                b = big.backwardTree(j);
            }

            for (Segment s1 : fwd) {
                if (isPastLimit(s1)) {
                    break;
                }

                if (big.addForward(node, s1)) {
                    if (b != null && b.size > 0) {
                        for (Segment s2 : (List<Segment>) b.toList()) {
                            if (isPastLimit(s2)) {
                                break;
                            }
                            int ok = checkJoin(s1, s2, slot);
                            // -1 means no later segment in this list can beat the full solutions,
                            // so the scan for this s1 ends.
                            if (ok == -1) {
                                break;
                            }
                            if (ok == 1) {
                                out.add(slot[0]);
                            }
                        }
                    }
                }
            }

            for (Segment s3 : rev) {
                if (isPastLimit(s3)) {
                    break;
                }
                if (big.addBackward(node, s3)) {
                    if (a != null && a.size > 0) {
                        for (Segment s4 : (List<Segment>) a.toList()) {
                            if (isPastLimit(s4)) {
                                break;
                            }
                            int ok = checkJoin(s4, s3, slot);
                            if (ok == -1) {
                                break;
                            }
                            if (ok == 1) {
                                out.add(slot[0]);
                            }
                        }
                    }
                }
            }

        }

        return out;
    }

    // Main search: expand outward to find valid paths.
    private void expandFrom() {
        // Candidates waiting to be expanded; pollLast picks the next one. Each pass pairs the
        // criteria in out with the current base query, then pops a new base.
        RedBlackTree queue = new RedBlackTree(6);
        boolean stop = false;
        Query base = null;
        int baseId = -1;
        List<Criterion> out = TransitData.linksTo(Config2.originStop);
        if (out.size() == 0)
            return;

        while (true) {

            for (Criterion c : out) {
                Query q = (base == null ? new Query() : new Query(base));
                if (!q.apply(c)) {
                    continue;
                }

                CandidateSet bin = nodeAt(c.linkIndex);

                final int MISSING = -1;
                // -1 marks a link with no candidate yet; the first arrival is stored, queued, and
                // recorded in pending if its link starts at the destination.
                if (bin.current == MISSING) {
                    int idx = bin.addCandidate(q, baseId);
                    queue.add(new Candidate(q, idx));
                    if (Config2.destination == TransitData.getTransferLink(c).fromStation) {
                        pending.add(new Candidate(q, idx));
                    }
                    continue;
                }

                Candidate champ = bin.getCurrent();
                // A query that compares as -1 against the link's current candidate replaces it in
                // the queue.
                if (Comparators.compare(q, champ.query) == -1) {
                    queue.remove(champ);
                    int idx = bin.addCandidate(q, baseId);
                    queue.add(new Candidate(q, idx));
                    continue;
                }

                // Walks the new query's ancestors. A repeated station, or an ancestor whose link
                // ends at the station the new link starts from, marks a loop. Reaching the chain
                // head, with index -1, ends the walk with no loop, and the query is then kept as
                // an extra candidate without being queued.
                boolean looped = false;
                List<Integer> seenSet = new ArrayList<Integer>();
                int fin = TransitData.getTransferLink(c).fromStation;
                Candidate at = new Candidate(q, baseId);

                while (true) {
                    int mid = TransitData.getTransferLink(at.query.criteria).toStation;
                    if (!seenSet.contains(mid)) {
                        seenSet.add(mid);
                        if (fin != TransitData.getTransferLink(at.query.criteria).toStation) {
                            if (at.index == MISSING) {
                                break;
                            }
                            at = stepBack(at);
                        } else {
                            looped = true;
                            break;
                        }
                    } else {
                        looped = true;
                        break;
                    }
                }

                if (!looped) {
                    int idx = bin.addCandidate(q, baseId);
                    if (Config2.destination == TransitData.getTransferLink(c).fromStation) {
                        pending.add(new Candidate(q, idx));
                    }
                }
            }

            // Popped candidates whose link starts at the destination go to pending and are not
            // expanded. A candidate with no outgoing transfers is skipped, and an empty queue ends
            // the search.
            while (true) {
                if (queue.size == 0) {
                    stop = true;
                } else {
                    Candidate cur = (Candidate) queue.pollLast();
                    base = cur.query;
                    baseId = cur.index;

                    while (Config2.destination == TransitData.getTransferLink(base.criteria).fromStation) {
                        pending.add(new Candidate(base, baseId));
                        if (queue.size == 0) {
                            stop = true;
                            break;
                        }
                        cur = (Candidate) queue.pollLast();
                        base = cur.query;
                        baseId = cur.index;
                    }

                    if (!stop) {
                        out = TransitData.transfersTo(base.criteria.linkIndex);
                        if (out.size() == 0) {
                            continue;
                        }
                    }
                }
                break;
            }

            if (stop) {
                break;
            }
        }

    }

    /**
     * For each pending candidate, repeatedly traces parent candidates back to the origin and
     * offers the chain as a Request. Candidates used by a trace are excluded so the next trace
     * differs, and all exclusions are undone before the next pending candidate.
     */
    private void buildPaths() {
        if (pending.size == 0)
            return;

        while (pending.size > 0) {
            Candidate last = (Candidate) pending.pollLast();
            RedBlackTree drop = new RedBlackTree(2);
            boolean work = true;

            while (work) {
                Query head = last.query;
                Query copy = new Query(head);
                RedBlackTree mask = new RedBlackTree(1);
                List<Leg> defs = new ArrayList<Leg>();
                int bin = head.criteria.linkIndex;
                int pos = last.index;

                defs.add(new Leg(bin, pos));
                mask.add(TransitData.getTransferLink(head.criteria).fromStation);
                mask.add(TransitData.getTransferLink(head.criteria).toStation);

                while (TransitData.getTransferLink(head.criteria).toStation != Config2.originStop) {
                    // The parent position must be read before bin moves to the parent link, since
                    // both come from the same head.
                    pos = nodeAt(bin).getCandidate(pos).index;
                    bin = parentLinkOf(head.criteria);

                    // If the recorded parent is excluded, the link's current candidate is used
                    // instead and the copied summary is corrected by swapping the two summaries;
                    // with no current candidate, the excluded one stays.
                    if (!nodeAt(bin).isAvailable(pos)) {

                        int alt = nodeAt(bin).current;

                        if (alt != -1) {
                            copy.summary.subtract(nodeAt(bin).getCandidate(pos).query.summary);
                            copy.summary.accumulate(nodeAt(bin).getCandidate(alt).query.summary);
                            pos = alt;
                        }
                    }

                    defs.add(new Leg(bin, pos));
                    head = nodeAt(bin).getCandidate(pos).query;

                    // A station seen twice in this trace excludes candidates from the newest back
                    // to the one whose link starts at that station.
                    if (!mask.add(TransitData.getTransferLink(head.criteria).toStation)) {
                        final int cut = TransitData.getTransferLink(head.criteria).toStation;

                        for (int k = defs.size() - 1; k >= 0; k--) {
                            Leg z = defs.get(k);
                            nodeAt(z.nodeIndex).exclude(z.stopIndex);
                            if (cut == TransitData.getTransferLink(nodeAt(z.nodeIndex).getCandidate(z.stopIndex).query.criteria).fromStation) {
                                break;
                            }
                        }
                    }

                }

                // Reversal puts the chain in origin-first order, which toRoute expects.
                Collections.reverse(defs);
                List<Criterion> meta = new ArrayList<Criterion>(defs.size());

                for (int i = 0; i < defs.size(); i++) {
                    Leg z = defs.get(i);
                    meta.add(nodeAt(z.nodeIndex).getCandidate(z.stopIndex).query.criteria);
                }

                boolean chain = markUsed(defs, meta, drop);

                Request rq = chain ? new Request(copy, meta) : null;
                // The retry loop ends once a trace excludes nothing new or matches rejects the
                // request.
                chain = chain && matches.offer(rq);

                work = chain;
            }

            // Restoring every recorded exclusion gives the next pending candidate full candidate
            // sets.
            while (drop.size > 0) {
                Leg z = (Leg) drop.pollLast();
                nodeAt(z.nodeIndex).restore(z.stopIndex);
            }
        }

        for (Request r : (List<Request>) matches.toList()) {
            paths.add(toRoute(r.constraints));
        }
    }

    /**
     * Seeds solutions with the traced routes, then splices pairs of stored paths at stations where
     * both directions have more than one segment. Splices found there feed the later rounds.
     */
    private void mergeChosen() {
        for (Route r : paths) {
            PathPair p = toPath(r);
            if (p != null) {
                accept(p);
            }
        }

        // chosen must be the list that buildGraph's ids refer to, so it is taken before the graph
        // is built.
        this.chosen = (List<PathPair>) solutions.toList();
        if (solutions.size() <= 0) {
            return;
        }

        int round = 0;
        DualTreeIndex index = buildGraph(0, chosen);
        List<PathPair> found = new ArrayList<PathPair>();

        for (int k = 0; k < index.keys.size(); k++) {
            RedBlackTree fwdTree = index.forwardTree(k);
            RedBlackTree revTree = index.backwardTree(k);
            if (fwdTree.size > 1 && revTree.size > 1) {
                List<Segment> fwd = (List<Segment>) fwdTree.toList();
                List<Segment> rev = (List<Segment>) revTree.toList();
                for (Segment s1 : fwd) {
                    if (isPastLimit(s1)) {
                        break;
                    }
                    for (Segment s2 : rev) {
                        if (isPastLimit(s2)) {
                            break;
                        }
                        PathPair[] slot = new PathPair[1];
                        int ok = checkJoin(s1, s2, slot);
                        if (ok == -1) {
                            break;
                        }
                        if (ok == 1) {
                            found.add(slot[0]);
                        }
                    }
                }
            }
        }

        // Join newly found paths with the index for up to three more rounds.
        if (found.size() > 0) {
            for (; round < 3; round++) {
                found = expand(index, found);
                if (found.size() == 0) {
                    return;
                }
            }
        }
    }

    /**
     * Resets picks and replaces paths with the stored solutions whose routes visit no station
     * twice.
     */
    private void collectPaths() {
        picks = new ArrayList<TripRecord>();
        List<PathPair> use = (List<PathPair>) solutions.toList();
        paths.clear();

        for (PathPair n1 : use) {
            if (hasRepeat(n1.route)) {
                continue;
            }
            paths.add(n1.route);
        }
    }

    /**
     * How many trips each path gets depends on the path count against Config2.maxResults. For
     * example, with 5 wanted and 3 paths, each path is asked for 3 trips; every first trip is
     * kept, and the best 2 of the other 6 fill the list to 5. With at least as many paths as
     * wanted, each path gives one trip.
     */
    private void pickTrips() {
        if (paths.size() <= 0)
            return;

        int want = Config2.maxResults;

        if (paths.size() == 1) {
            for (Schedule2 s : findTrips(paths.get(0), want)) {
                TripRecord rec = new TripRecord(s, paths.get(0));
                picks.add(rec);
            }
        } else if (1 < paths.size() && paths.size() < want) {

            List<TripRecord> extras = new ArrayList<TripRecord>();

            for (Route a : paths) {
                List<Schedule2> options = findTrips(a, want - paths.size() + 1);

                for (int i = 0; i < options.size(); i++) {
                    TripRecord t = new TripRecord(options.get(i), a);
                    if (i == 0) {
                        picks.add(t);
                    } else {
                        extras.add(t);
                    }
                }
            }

            sortPicks(extras);

            while (picks.size() < want) {
                if (extras.size() <= 0) {
                    break;
                }
                picks.add(extras.get(0));
                extras.remove(0);
            }

        } else if (paths.size() >= want) {
            for (Route a : paths) {
                List<Schedule2> rows = findTrips(a, 1);
                if (rows.size() > 0) {
                    TripRecord t = new TripRecord(rows.get(0), a);
                    picks.add(t);
                }
            }
        }

        sortPicks(picks);

        // Up to the wanted count, trips that overlap no trip already kept come first, and the rest
        // follow in sorted order. Truncating then drops overlapping and lower-ranked trips first.
        if (picks.size() > want) {
            List<TripRecord> takeA = new ArrayList<TripRecord>();
            List<TripRecord> takeB = new ArrayList<TripRecord>();

            for (TripRecord t : picks) {
                if (takeA.size() < want) {
                    boolean clash = false;
                    for (TripRecord seen : takeA) {
                        if (overlaps(seen, t)) {
                            clash = true;
                            break;
                        }
                    }
                    if (!clash) {
                        takeA.add(t);
                        continue;
                    }
                }
                takeB.add(t);
            }

            picks.clear();
            picks.addAll(takeA);
            picks.addAll(takeB);

            while (picks.size() > want) {
                picks.remove(picks.size() - 1);
            }

            sortPicks(picks);
        }

        // Delay is the minutes from the trip's start to Config2.startDate, less ride time: a start
        // 90 minutes before with 70 minutes riding gives 20.
        for (TripRecord t : picks) {
            if (t.summary != null) {
                long a = Config2.startDate.getTime();
                long b = t.summary.startTime.getTime();
                int mins = (int) (a - b) / 60000;
                t.summary.delay = mins - t.summary.duration;
            }
        }
    }

    /**
     * Mode 1 orders journeys with Comparators.compare, mode 2 with compareByCost, and any other
     * mode keeps the current order; both use the same exchange sort as sortPicks.
     */
    private void sortResults() {
        if (Config2.sortMode == 1) {
            int i1 = 0;
            while (i1 < this.results.size()) {
                Journey a = this.results.get(i1);
                int i2 = i1 + 1;
                while (i2 < this.results.size()) {
                    Journey b = this.results.get(i2);
                    int v = Comparators.compare(a, b);
                    if (v == 1) {
                        this.results.set(i1, b);
                        this.results.set(i2, a);
                        a = b;
                    }
                    i2++;
                }
                i1++;
            }
        } else if (Config2.sortMode == 2) {
            int i1 = 0;
            while (i1 < this.results.size()) {
                Journey a = this.results.get(i1);
                int i2 = i1 + 1;
                while (i2 < this.results.size()) {
                    Journey b = this.results.get(i2);
                    int v = Comparators.compareByCost(a, b);
                    if (v == 1) {
                        this.results.set(i1, b);
                        this.results.set(i2, a);
                        a = b;
                    }
                    i2++;
                }
                i1++;
            }
        }
    }

    /**
     * Builds itineraries in sorted pick order, re-sorts them for the two listed regions, then
     * numbers them from "1" in final order.
     */
    private void numberResults() {
        if (picks.size() == 0) {
            return;
        }

        sortPicks(picks);

        for (TripRecord t : picks) {
            this.results.add(buildItinerary(t.route, t.summary));
        }

        if (Config2.region.equals("HK") || Config2.region.equals("TB")) {
            sortResults();
        }

        int i = 0;
        while (i < this.results.size()) {
            Journey j = this.results.get(i);
            i++;
            j.number = String.format("%d", i);
        }
    }

    /**
     * The stage order is required: each init resets the fields its stage reads or fills. results
     * is a new list on every call, so earlier returned lists are not changed.
     */
    public List<Journey> find() {
        initNodes();
        expandFrom();

        initIndex();
        buildPaths();
        initSeen();
        mergeChosen();
        collectPaths();
        pickTrips();
        initResults();
        numberResults();

        return this.results;
    }
}
