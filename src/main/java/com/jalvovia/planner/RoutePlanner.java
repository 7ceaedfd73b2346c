/*
 * Plans journeys from Config2.originStop to Config2.destination and returns them as numbered
 * Journey timetables. plan() runs fixed stages in order. enumerateRoutes grows labelled candidates
 * per link in nodes and queues those ending at the destination in sectionQueue. buildRoutes walks
 * those labels back to the origin, turning them into Request records and then into Route
 * candidates. searchPaths scores routes in pathQueue and splices parts of different paths at
 * transfer or hub stations. selectResults finds concrete departures through Schedule2, and
 * assignRanks formats and numbers them. The stages share the public fields, so each init method
 * must run before the stage that reads its field.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoutePlanner {
    /**
     * Candidates whose link ends at Config2.destination. enumerateRoutes fills it and buildRoutes
     * drains it with pollLast.
     */
    public RedBlackTree sectionQueue;
    /**
     * One CandidateSet per entry of TransitData.links, indexed by link index. Each candidate
     * stores the index of its predecessor candidate, so a route can be walked back to the origin.
     */
    public List<CandidateSet> nodes;

    /**
     * Request records offered by buildRoutes; their toList() order becomes the initial candidate
     * routes.
     */
    public PriorityStore routeSet;
    /**
     * Routes handed to searchPaths. collectEligible later replaces them with the queued paths'
     * routes that have no repeated stop, and those are what selectResults schedules.
     */
    public List<Route> candidates;

    /**
     * Priority store of PathPair; once it holds 10 entries, the code treats peek() as the entry a
     * new path must beat.
     */
    public PriorityStore pathQueue;
    /**
     * Every PathPair a Segment may point to through pathIndex. Joined paths are only appended, so
     * existing indexes stay valid.
     */
    public List<PathPair> paths;
    /**
     * Keyed lookup that offerPath uses to find an equivalent pair already queued.
     */
    public RedBlackTree pathBuckets;

    /**
     * Trip records with concrete schedules. collectEligible resets it and selectResults fills it.
     */
    public List<TripRecord> results;

    /**
     * Output of plan(), built by assignRanks.
     */
    public List<Journey> timetables;

    /**
     * Scans every Fare entry whose lineNames contains the route. A later match overwrites an
     * earlier one, so the last matching entry decides. A non-blank fixedFare is parsed directly.
     * Otherwise the fare comes from lookup with the two station positions in stationNames. When no
     * entry lists the route, the result stays 0.
     */
    private float fareFor(String routeName, String fromName, String toName) {
        float fare = 0.0F;

        for(Fare entry : TransitData.fares) {
            if (entry.lineNames.contains(routeName)) {
                if (DateUtil.isBlank(entry.fixedFare)) {
                    // indexOf yields -1 for a name not in stationNames, and that -1 is passed to
                    // lookup unchanged.
                    int fromCode = entry.stationNames.indexOf(fromName);
                    int toCode = entry.stationNames.indexOf(toName);
                    fare = entry.lookup(fromCode, toCode);
                } else {
                    fare = Float.parseFloat(entry.fixedFare);
                }
            }
        }

        return fare;
    }

    /**
     * Returns null both for a null criterion and for transferIndex -1, which the code uses for a
     * criterion without an incoming transfer (the first link of a route).
     */
    private Transfer transferOf(Criterion criterion) {
        if (criterion == null) {
            return null;
        } else {
            return criterion.transferIndex == -1 ? null : TransitData.getTransferFrom(criterion.transferIndex);
        }
    }

    /**
     * Replays the route with a fresh Schedule2 at schedule.startTime to recover per-stop times. A
     * zero-duration transfer keeps riding the same leg and records an intermediate stop. Any other
     * transfer closes the current RouteInfo and opens a new one. The totals copied from schedule
     * are partly overwritten by fillTimes at the end.
     */
    private Journey buildTimetable(Route route, Schedule2 schedule) {
        Journey journey = new Journey();
        journey.departTime = DateUtil.formatTime(schedule.startTime);
        journey.arriveTime = DateUtil.formatTime(schedule.endTime);
        journey.totalMinutes = String.format("%d", schedule.duration + schedule.delay);
        journey.rideMinutes = String.format("%d", schedule.duration);
        journey.waitMinutes = String.format("%d", schedule.delay);
        journey.cost = String.format("%d", schedule.cost);
        journey.fare = "";
        journey.transferCount = String.format("%d", schedule.transfers);
        // The date and flag pushed here make current.applyLeg and addSegment evaluate at the
        // chosen departure. They are popped in reverse order before returning.
        Config2.pushDate(schedule.startTime);
        Config2.pushFlag(1);
        Schedule2 current = new Schedule2();
        current.applyLeg(route.startIndex);
        Link link = TransitData.getLink(route.startIndex);
        Line way = TransitData.getWay(link.wayIndex);
        Line2 line = TransitData.getLine(way.line2Index);
        RouteInfo leg = new RouteInfo();
        leg.fromStation = TransitData.getStation(Config2.originStop).code;
        leg.departTime = journey.departTime;
        // elapsed sums ride minutes of the links in the open leg, and stopCount counts those
        // links; both restart when a new leg opens.
        int elapsed = link.duration;
        int stopCount = 1;

        for(int index = 0; index < route.indices.size(); ++index) {
            int transferIndex = route.indexAt(index);
            Transfer transfer = TransitData.getTransferFrom(transferIndex);
            Link nextLink = TransitData.getLink(transfer.toLink);
            Line nextWay = TransitData.getWay(nextLink.wayIndex);
            Line2 nextLine = TransitData.getLine(nextWay.line2Index);
            // A zero-duration transfer is treated as continuing on the same vehicle. The station
            // and time are recorded before addSegment advances current.endTime.
            if (transfer.duration == 0) {
                ++stopCount;
                elapsed += nextLink.duration;
                leg.stopStations.add(TransitData.getStation(link.toStation).code);
                leg.stopTimes.add(DateUtil.formatTime(current.endTime));
                current.addSegment(transfer.index, nextLink.index);
            } else {
                // Closing the leg uses the station and time reached before the transfer is
                // applied.
                leg.toStation = TransitData.getStation(link.toStation).code;
                leg.arriveTime = DateUtil.formatTime(current.endTime);
                leg.lineCode = line.code;
                leg.routeName = way.name;
                leg.stopCount = String.format("%d", stopCount);
                leg.fare = "";
                leg.transferMinutes = String.format("%d", transfer.duration);
                leg.rideMinutes = String.format("%d", elapsed);
                journey.legs.add(leg);
                // The duration growth is used to move back from the new end time. If duration goes
                // from 30 to 42, the departure shown is current.endTime minus 12 minutes.
                int durationBefore = current.duration;
                current.addSegment(transfer.index, nextLink.index);
                int durationAfter = current.duration;
                elapsed = nextLink.duration;
                leg = new RouteInfo();
                leg.fromStation = TransitData.getStation(nextLink.fromStation).code;
                leg.departTime = DateUtil.formatTime(new Date(current.endTime.getTime() + (durationBefore - durationAfter) * 60000));
                stopCount = 1;
            }

            line = nextLine;
            way = nextWay;
            link = nextLink;
        }

        // The last leg always ends at Config2.destination with the journey's arrival time and no
        // transfer minutes.
        leg.toStation = TransitData.getStation(Config2.destination).code;
        leg.arriveTime = journey.arriveTime;
        leg.lineCode = line.code;
        leg.routeName = way.name;
        leg.stopCount = String.format("%d", stopCount);
        leg.fare = "";
        leg.transferMinutes = String.format("%d", 0);
        leg.rideMinutes = String.format("%d", elapsed);
        journey.legs.add(leg);
        // fillTimes runs after all legs exist, because it reads rideMinutes, each leg's routeName
        // and stations.
        this.fillTimes(journey, schedule);
        Config2.popFlag();
        Config2.popDate();
        return journey;
    }

    /**
     * Applies the start link and then each transfer's target link under the given date. The result
     * is null if any step fails. After a failure, later segments are skipped, but Config2 is still
     * popped before returning.
     */
    private Schedule2 findTrip(Route route, Date date) {
        Config2.pushDate(date);
        Config2.pushFlag(1);
        Schedule2 schedule = new Schedule2();
        boolean valid = schedule.applyLeg(route.startIndex);

        for(int transferIndex : route.indices) {
            int linkIndex = TransitData.getTransferFrom(transferIndex).toLink;
            if (valid) {
                valid = schedule.addSegment(transferIndex, linkIndex);
            }
        }

        Schedule2 result = valid ? schedule : null;
        Config2.popFlag();
        Config2.popDate();
        return result;
    }

    /**
     * For every path with at least one transfer, splits it at each intermediate station flagged
     * transfer or hub. The head Segment covers hops 0..hop and the tail covers hop..end, and both
     * are stored in the graph under that station. firstPathIndex offsets the position so the
     * segments point at the right entry of this.paths. The head schedule grows with addSegment
     * while the tail schedule starts from the full summary and shrinks through removeLeg.
     */
    private DualTreeIndex buildGraph(int firstPathIndex, List<PathPair> pathList) {
        DualTreeIndex graph = new DualTreeIndex();

        for(int position = 0; position < pathList.size(); ++position) {
            PathPair original = pathList.get(position);
            if (original.route.indices.size() != 0) {
                PathPair pair = new PathPair(original);
                Schedule2 headSchedule = new Schedule2();
                Schedule2 tailSchedule = new Schedule2(pair.path.summary);
                List<Leg> headLegs = new ArrayList<>();
                List<Leg> tailLegs = new ArrayList<>();
                tailLegs.addAll(pair.path.steps);
                headSchedule.applyLeg(pair.route.startIndex);
                // The first link's delay now lives in headSchedule, so it is taken out of the tail
                // schedule.
                tailSchedule.delay -= headSchedule.delay;
                Link link = TransitData.getLink(pair.route.startIndex);
                headLegs.add(new Leg(link.wayIndex, link.fromStation));
                int hop = 0;

                for(int transferIndex : pair.route.indices) {
                    // Before a split is recorded at link.toStation, the tail loses the link just
                    // left and its first step. The last remaining step is never dropped.
                    tailSchedule.removeLeg(link.index, transferIndex);
                    if (tailLegs.size() > 1) {
                        tailLegs.remove(0);
                    }

                    Station2 station = TransitData.getStation(link.toStation);
                    // Only stations with transferFlag or hubFlag equal to 1 become split points;
                    // other stations only advance the hop counter.
                    if (station.transferFlag == 1 || station.hubFlag == 1) {
                        Segment head = new Segment(firstPathIndex + position, 0, hop, link.toStation, headLegs, headSchedule);
                        Segment tail = new Segment(firstPathIndex + position, hop, pair.route.indices.size(), link.toStation, tailLegs, tailSchedule);
                        graph.addPair(link.toStation, head, tail);
                    }

                    ++hop;
                    Transfer transfer = TransitData.getTransferFrom(transferIndex);
                    link = TransitData.getLink(transfer.toLink);
                    headSchedule.addSegment(transferIndex, transfer.toLink);
                    headLegs.add(new Leg(link.wayIndex, link.fromStation));
                }
            }
        }

        return graph;
    }

    private CandidateSet nodeAt(int index) {
        return this.nodes.get(index);
    }

    /**
     * Finds a candidate's predecessor: the node is the fromLink of the candidate's incoming
     * transfer, and candidate.index is the position inside that node.
     */
    private Candidate stepBack(Candidate candidate) {
        int nodeIndex = this.parentLinkOf(candidate.query.criteria);
        int candidateIndex = candidate.index;
        return nodeAt(nodeIndex).getCandidate(candidateIndex);
    }

    // Formats an amount with at most two decimals, dropping trailing zeros
    private String formatAmount(float amount) {
        // Works in whole cents. 2.5 gives 250 cents, whole 2, tenths 5, hundredths 0, so "2.5".
        // 3.07 gives 307 cents, so "3.07". Zero returns "0" directly.
        if (amount == 0.0F) {
            return "0";
        } else {
            int cents = Math.round(amount * 100.0F);
            int whole = cents / 100;
            int tenths = cents % 100 / 10;
            int hundredths = cents % 10;
            return hundredths == 0 ? (tenths == 0 ? String.format("%d", whole) : String.format("%d.%d", whole, tenths)) : String.format("%d.%d%d", whole, tenths, hundredths);
        }
    }

    /**
     * Collects up to count schedules, stopping early when none is found. Each search starts one
     * minute after the previous departure, so the same departure is never returned twice.
     */
    private List<Schedule2> findTrips(Route route, int count) {
        ArrayList<Schedule2> schedules = new ArrayList<>(count);
        Date from = Config2.startDate;

        while(count > 0) {
            Schedule2 schedule = this.findEarliest(route, from);
            if (schedule == null) {
                break;
            }

            from = new Date(schedule.startTime.getTime() + 60000L);
            schedules.add(schedule);
            --count;
        }

        return schedules;
    }

    /**
     * Builds segments for the newly joined paths with indexes starting at paths.size(), then
     * appends those paths so the indexes resolve. New heads are joined with tails already under
     * the same station, and new tails with all heads there, including the new heads just added.
     * Only segments the graph accepts as new are joined. The returned pairs are the ones accepted
     * by the queue, and they feed the next round.
     */
    private List<PathPair> expandPaths(DualTreeIndex graph, List<PathPair> newPaths) {
        ArrayList<PathPair> joined = new ArrayList<>();
        DualTreeIndex newGraph = this.buildGraph(this.paths.size(), newPaths);
        this.paths.addAll(newPaths);
        int keyCount = newGraph.keys.size();

        for(int keyIndex = 0; keyIndex < keyCount; ++keyIndex) {
            List<Segment> heads = (List<Segment>)newGraph.forwardTree(keyIndex).toList();
            List<Segment> tails = (List<Segment>)newGraph.backwardTree(keyIndex).toList();
            int key = newGraph.keyAt(keyIndex);
            int existingIndex = graph.keys.indexOf(key);
            RedBlackTree existingBackward = null;
            RedBlackTree existingForward;
            // When the station is not yet a key of graph, both trees stay null and no joins are
            // tried for it in this round.
            if (existingIndex != -1) {
                existingForward = graph.forwardTree(existingIndex);
                existingBackward = graph.backwardTree(existingIndex);
            } else {
                existingForward = null;
            }

            for(Segment head : heads) {
                // The loop stops at the first segment that cannot beat the full queue's bound
                // instead of skipping it.
                if (exceedsBound(head)) {
                    break;
                }

                if (graph.addForward(key, head) && existingBackward != null && existingBackward.size > 0) {
                    for(Segment tail : (List<Segment>)existingBackward.toList()) {
                        if (exceedsBound(tail)) {
                            break;
                        }

                        PathPair[] result = new PathPair[1];
                        int outcome = tryJoinScored(head, tail, result);
                        // -1 means the combined summary cannot enter the full queue, so the
                        // remaining tails for this head are not tried.
                        if (outcome == -1) {
                            break;
                        }

                        if (outcome == 1) {
                            joined.add(result[0]);
                        }
                    }
                }
            }

            for(Segment tail : tails) {
                if (exceedsBound(tail)) {
                    break;
                }

                if (graph.addBackward(key, tail) && existingForward != null && existingForward.size > 0) {
                    for(Segment head : (List<Segment>)existingForward.toList()) {
                        if (exceedsBound(head)) {
                            break;
                        }

                        PathPair[] result = new PathPair[1];
                        int outcome = tryJoinScored(head, tail, result);
                        if (outcome == -1) {
                            break;
                        }

                        if (outcome == 1) {
                            joined.add(result[0]);
                        }
                    }
                }
            }
        }

        return joined;
    }

    /**
     * Returns positions of criteria that have an incoming transfer and whose link node holds more
     * than one candidate, that is, the places where an alternative exists.
     */
    private List<Integer> findValidIndices(List<Criterion> criteria) {
        ArrayList<Integer> indices = new ArrayList<>();

        for(int index = 0; index < criteria.size(); ++index) {
            Criterion criterion = criteria.get(index);
            if (this.transferOf(criterion) != null) {
                CandidateSet node = this.nodeAt(criterion.linkIndex);
                if (node.candidates.size() > 1) {
                    indices.add(index);
                }
            }
        }

        return indices;
    }

    /**
     * Recomputes total minutes from the schedule's times and derives waiting as total minus
     * rideMinutes. It lowers transferCount for legs matched in TransitData.unos, but never below
     * zero. It then prices legs in groups and sums the fares.
     */
    private void fillTimes(Journey journey, Schedule2 schedule) {
        journey.totalMinutes = String.format("%d", (schedule.endTime.getTime() - schedule.startTime.getTime()) / 60000L);
        journey.waitMinutes = String.format("%d", Integer.parseInt(journey.totalMinutes) - Integer.parseInt(journey.rideMinutes));

        for(int legIndex = 0; legIndex < journey.legs.size(); ++legIndex) {
            RouteInfo leg = journey.legs.get(legIndex);

            for(Station station : TransitData.unos) {
                // Each matching station record per leg lowers the count by one.
                if (station.lineCode.equals(leg.routeName) && station.kind.equals("WW")) {
                    int transfers = Integer.parseInt(journey.transferCount);
                    if (transfers > 0) {
                        journey.transferCount = String.format("%d", transfers - 1);
                    }
                }
            }
        }

        String fromName = "";
        String toName = "";
        int fareLegIndex = -1;

        // Consecutive legs sharing a fare table are charged as one ride
        for(int legIndex = 0; legIndex < journey.legs.size(); ++legIndex) {
            RouteInfo leg = journey.legs.get(legIndex);
            if (legIndex == 0) {
                fromName = leg.fromStation;
                toName = leg.toStation;
                fareLegIndex = legIndex;
            } else {
                RouteInfo fareLeg = journey.legs.get(fareLegIndex);
                boolean sharedFare = false;

                for(Fare fare : TransitData.fares) {
                    if (fare.lineNames.contains(fareLeg.routeName) && fare.lineNames.contains(leg.routeName)) {
                        sharedFare = true;
                        break;
                    }
                }

                if (sharedFare) {
                    toName = leg.toStation;
                } else {
                    fareLeg.fare = this.formatAmount(this.fareFor(fareLeg.routeName, fromName, toName));
                    fromName = leg.fromStation;
                    toName = leg.toStation;
                    fareLegIndex = legIndex;
                }
            }

            // The open group's first leg is repriced on every pass, so the last group is priced by
            // the final iteration.
            leg = journey.legs.get(fareLegIndex);
            leg.fare = this.formatAmount(this.fareFor(leg.routeName, fromName, toName));
        }

        float total = 0.0F;

        // Blank fares, which are the legs folded into a group, are set to "0" and left out of the
        // total.
        for(int legIndex = 0; legIndex < journey.legs.size(); ++legIndex) {
            RouteInfo leg = journey.legs.get(legIndex);
            if (DateUtil.isBlank(leg.fare)) {
                leg.fare = "0";
            } else {
                total += Float.parseFloat(leg.fare);
            }
        }

        journey.fare = this.formatAmount(total);
    }

    /**
     * Two links count as the same line when their ways share a line2Index.
     */
    private boolean sameLine(int firstLink, int secondLink) {
        if (firstLink == secondLink) {
            return true;
        } else {
            Link first = TransitData.getLink(firstLink);
            Link second = TransitData.getLink(secondLink);
            Line firstWay = TransitData.getWay(first.wayIndex);
            Line secondWay = TransitData.getWay(second.wayIndex);
            return firstWay.line2Index == secondWay.line2Index;
        }
    }

    /**
     * The object put returns is treated as the entry already stored for an equal key. If it is
     * this very pair, nothing changes and false is returned. Otherwise the older pair leaves
     * pathQueue before this one is offered. The result is offer's verdict.
     */
    private boolean offerPath(PathPair pair) {
        PathPair previous = (PathPair)this.pathBuckets.put(pair, 15);
        if (previous != null) {
            if (previous == pair) {
                return false;
            }

            this.pathQueue.remove(previous);
        }

        return this.pathQueue.offer(pair);
    }

    /**
     * True when both routes start on the same line, have the same number of transfers, and each
     * transfer pair lands on the same line. Such records ride the same lines in the same order.
     */
    private boolean overlaps(TripRecord first, TripRecord second) {
        Route firstRoute = first.route;
        Route secondRoute = second.route;
        if (this.sameLine(firstRoute.startIndex, secondRoute.startIndex) && firstRoute.indices.size() == secondRoute.indices.size()) {
            for(int index = 0; index < firstRoute.indices.size(); ++index) {
                int firstTransfer = firstRoute.indexAt(index);
                int secondTransfer = secondRoute.indexAt(index);
                if (!this.canReuse(firstTransfer, secondTransfer)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The start link's two stations seed the visited list. Any later link ending at a visited
     * station makes the route repeat a stop.
     */
    private boolean hasRepeatedStop(Route route) {
        ArrayList<Integer> stops = new ArrayList<>();
        Link link = TransitData.getLink(route.startIndex);
        stops.add(link.fromStation);
        stops.add(link.toStation);

        for(int transferIndex : route.indices) {
            link = TransitData.getLink(TransitData.getTransferFrom(transferIndex).toLink);
            if (stops.contains(link.toStation)) {
                return true;
            }

            stops.add(link.toStation);
        }

        return false;
    }

    /**
     * Prunes only when pathQueue holds 10 entries, the number also given when it is created. It
     * compares the segment's own partial summary with the queue's peek().
     */
    private boolean exceedsBound(Segment segment) {
        if (this.pathQueue.size() == 10) {
            PathPair worst = (PathPair)this.pathQueue.peek();
            if (Comparators.compare(segment.path.summary, worst.path.summary) >= 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a route from the head's transfers before endHop, then a transfer from the head's last
     * link onto the tail's leaving link, then the tail's transfers after startHop. It returns
     * false if the head link's origin equals the tail link's destination, if no transfer connects
     * the two links, or if the joined route gives no steps. result[0] is cleared first so a caller
     * never sees an old value.
     */
    private boolean tryJoin(Segment head, Segment tail, PathPair[] result) {
        result[0] = null;
        PathPair headPair = this.paths.get(head.pathIndex);
        PathPair tailPair = this.paths.get(tail.pathIndex);
        // headLinkIndex is the link arriving at the split station, and tailLinkIndex is the link
        // leaving it.
        int headLinkIndex = TransitData.getTransferFrom(headPair.route.indexAt(head.endHop)).fromLink;
        int tailLinkIndex = TransitData.getTransferFrom(tailPair.route.indexAt(tail.startHop)).toLink;
        Link headLink = TransitData.getLink(headLinkIndex);
        Link tailLink = TransitData.getLink(tailLinkIndex);
        if (headLink.fromStation == tailLink.toStation) {
            return false;
        } else {
            Route joined = new Route();
            joined.startIndex = headPair.route.startIndex;

            for(int position = head.startHop; position < head.endHop; ++position) {
                joined.indices.add(headPair.route.indices.get(position));
            }

            if (headLink.transferFromStart != -1 && headLink.transferFromEnd != -1) {
                // Only transfers in the head link's inclusive range
                // transferFromStart..transferFromEnd are searched, and the first one reaching the
                // tail link is used.
                for(int transferIndex = headLink.transferFromStart; transferIndex <= headLink.transferFromEnd; ++transferIndex) {
                    Transfer transfer = TransitData.getTransferFrom(transferIndex);
                    if (transfer.toLink == tailLinkIndex) {
                        joined.addIndex(transfer.index);

                        // The tail's transfer at startHop is skipped because the connecting
                        // transfer found above replaces it.
                        for(int position = tail.startHop + 1; position < tail.endHop; ++position) {
                            joined.indices.add(tailPair.route.indices.get(position));
                        }

                        result[0] = toPath(joined);
                        return result[0] != null;
                    }
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Excludes candidates used by the route just built, so the next walk from the same target must
     * take alternatives. If no criterion has an alternative, every leg is excluded; otherwise only
     * the legs at those positions are. legs and criteria must be in the same order. It returns
     * true only if the excluded set gained something new. buildRoutes restores every entry of
     * excluded afterwards.
     */
    private boolean rollback(List<Leg> legs, List<Criterion> criteria, RedBlackTree excluded) {
        boolean changed = false;
        List<Integer> validIndices = this.findValidIndices(criteria);
        if (validIndices.size() == 0) {
            for(int index = 0; index < legs.size(); ++index) {
                Leg leg = legs.get(index);
                if (excluded.add(leg)) {
                    this.nodeAt(leg.nodeIndex).exclude(leg.stopIndex);
                    changed = true;
                }
            }

            return changed;
        } else {
            boolean anyChanged = false;

            for(int index = 0; index < validIndices.size(); ++index) {
                int legIndex = validIndices.get(index);
                Leg leg = legs.get(legIndex);
                if (excluded.add(leg)) {
                    this.nodeAt(leg.nodeIndex).exclude(leg.stopIndex);
                    anyChanged = true;
                }
            }

            return anyChanged;
        }
    }

    /**
     * Returns the node index of the predecessor link, or -1 when there is no incoming transfer.
     */
    private int parentLinkOf(Criterion criterion) {
        if (criterion == null) {
            return -1;
        } else {
            return criterion.transferIndex == -1 ? -1 : TransitData.getTransferFrom(criterion.transferIndex).fromLink;
        }
    }

    /**
     * Adds the head and tail summaries. When the queue is full and the sum is not better than
     * peek(), it returns -1 so the caller stops its inner loop. Otherwise it returns 1 when the
     * join succeeds and the queue accepts it, and 0 otherwise. offerPath runs only after a
     * successful tryJoin.
     */
    private int tryJoinScored(Segment head, Segment tail, PathPair[] result) {
        Schedule2 combined = new Schedule2(head.path.summary);
        combined.accumulate(tail.path.summary);
        if (this.pathQueue.size() == 10) {
            PathPair worst = (PathPair)this.pathQueue.peek();
            if (Comparators.compare(combined, worst.path.summary) >= 0) {
                return -1;
            }
        }

        return this.tryJoin(head, tail, result) && this.offerPath(result[0]) ? 1 : 0;
    }

    /**
     * Returns null when PathPair gives no steps, so callers can skip unusable routes.
     */
    private PathPair toPath(Route route) {
        PathPair pair = new PathPair(route);
        return pair.path.steps.size() == 0 ? null : pair;
    }

    /**
     * The first criterion gives the start link, and every later criterion with a transfer adds it.
     * criteria must be non-empty.
     */
    private Route toRoute(List<Criterion> criteria) {
        Route route = new Route();
        route.startIndex = criteria.get(0).linkIndex;

        for(Criterion criterion : criteria) {
            if (criterion.transferIndex != -1) {
                route.addIndex(criterion.transferIndex);
            }
        }

        return route;
    }

    /**
     * Keeps retrying one minute after the current departure while the arrival stays the same. The
     * result is the latest departure that still reaches the earliest arrival. Example: 8:00→9:00,
     * retried at 8:01 gives 8:10→9:00, which is kept; retried at 8:11 gives 8:20→9:30, which stops
     * the search.
     */
    private Schedule2 findEarliest(Route route, Date date) {
        Schedule2 schedule = this.findTrip(route, date);
        if (schedule == null) {
            return schedule;
        } else {
            Schedule2 later;
            do {
                later = this.findTrip(route, new Date(schedule.startTime.getTime() + 60000L));
                if (later == null || !later.endTime.equals(schedule.endTime)) {
                    break;
                }

                schedule = later;
            } while(true);

            return schedule;
        }
    }

    /**
     * Must run before enumerateRoutes, because nodeAt indexes this list by link index.
     */
    private void initNodes() {
        this.sectionQueue = new RedBlackTree(6);
        int linkCount = TransitData.links.size();
        this.nodes = new ArrayList<>(linkCount);

        for(int index = 0; index < linkCount; ++index) {
            this.nodes.add(new CandidateSet());
        }
    }

    /**
     * Transfers match when they are equal or when their target links are on the same line.
     */
    private boolean canReuse(int firstTransfer, int secondTransfer) {
        if (firstTransfer == secondTransfer) {
            return true;
        } else {
            Transfer first = TransitData.getTransferFrom(firstTransfer);
            Transfer second = TransitData.getTransferFrom(secondTransfer);
            return this.sameLine(first.toLink, second.toLink);
        }
    }

    /**
     * Also recreates candidates, so buildRoutes starts with an empty route list.
     */
    private void initRouteSet() {
        this.routeSet = new PriorityStore(7, 10);
        this.candidates = new ArrayList<>(10);
    }

    /**
     * Swap sort into ascending order by Comparators.compare on the summaries; a swap happens only
     * when compare returns 1.
     */
    private void sortResults(List<TripRecord> records) {
        for(int index = 0; index < records.size(); ++index) {
            TripRecord smallest = records.get(index);

            for(int other = index + 1; other < records.size(); ++other) {
                TripRecord record = records.get(other);
                if (Comparators.compare(smallest.summary, record.summary) == 1) {
                    records.set(index, record);
                    records.set(other, smallest);
                    smallest = record;
                }
            }
        }

    }

    /**
     * paths itself is assigned later, in searchPaths.
     */
    private void initPaths() {
        this.pathQueue = new PriorityStore(9, 10);
        this.pathBuckets = new RedBlackTree(16);
    }

    /**
     * Results are reset here, before selectResults appends to them. Candidates are replaced by the
     * routes of the queued paths, in toList order, without those that repeat a stop.
     */
    private void collectEligible() {
        this.results = new ArrayList<>();
        List<PathPair> pairs = (List<PathPair>)this.pathQueue.toList();
        this.candidates.clear();

        for(PathPair pair : pairs) {
            if (!this.hasRepeatedStop(pair.route)) {
                this.candidates.add(pair.route);
            }
        }

    }

    private void initTimetables() {
        this.timetables = new ArrayList<>(5);
    }

    /**
     * Label expansion from Config2.originStop. Each criterion leaving the current label gives an
     * extended Query. A node without a current label takes it and opens it. A strictly better
     * label replaces the current one in open. Other labels are kept only if their predecessor
     * chain neither loops nor revisits the target stop. Labels reaching the destination go to
     * sectionQueue. The method returns when open is empty.
     */
    private void enumerateRoutes() {
        RedBlackTree open = new RedBlackTree(6);
        List<Criterion> criteria = TransitData.linksFrom(Config2.originStop);
        // With no link leaving the origin, sectionQueue stays empty and buildRoutes returns at
        // once.
        if (criteria.size() == 0) {
            return;
        } else {
            Query previous = null;
            boolean finished = false;
            int previousIndex = -1;

            while(true) {
                for(Criterion criterion : criteria) {
                    Query query;
                    if (previous == null) {
                        query = new Query();
                    } else {
                        query = new Query(previous);
                    }

                    if (query.apply(criterion)) {
                        CandidateSet node = this.nodeAt(criterion.linkIndex);
                        // current == -1 marks a node that has no label yet.
                        if (node.current == -1) {
                            int added = node.addCandidate(query, previousIndex);
                            open.add(new Candidate(query, added));
                            if (Config2.destination == TransitData.getTransferLink(criterion).toStation) {
                                this.sectionQueue.add(new Candidate(query, added));
                            }
                        } else if (Comparators.compare(query, node.getCurrent().query) == -1) {
                            open.remove(node.getCurrent());
                            int added = node.addCandidate(query, previousIndex);
                            open.add(new Candidate(query, added));
                        } else {
                            // Walk back through the predecessors until a loop or the target stop shows up
                            boolean blocked;
                            // blocked becomes true when a station repeats or the walk meets the
                            // target stop, and false when step.index reaches -1, the origin label.
                            ArrayList<Integer> visited = new ArrayList<>();
                            int targetStop = TransitData.getTransferLink(criterion).toStation;
                            Candidate step = new Candidate(query, previousIndex);

                            while(true) {
                                int station = TransitData.getTransferLink(step.query.criteria).fromStation;
                                if (!visited.contains(station)) {
                                    visited.add(station);
                                    if (targetStop != station) {
                                        if (step.index == -1) {
                                            blocked = false;
                                            break;
                                        }

                                        step = this.stepBack(step);
                                        continue;
                                    }
                                }

                                blocked = true;
                                break;
                            }

                            // A kept non-improving label is stored in the node but never added to
                            // open, so it is not expanded. It can only serve as an alternative in
                            // buildRoutes.
                            if (!blocked) {
                                int added = node.addCandidate(query, previousIndex);
                                if (Config2.destination == TransitData.getTransferLink(criterion).toStation) {
                                    this.sectionQueue.add(new Candidate(query, added));
                                }
                            }
                        }
                    }
                }

                while(true) {
                    if (open.size != 0) {
                        Candidate next = (Candidate)open.pollLast();
                        previous = next.query;
                        previousIndex = next.index;

                        // Labels already at the destination are queued as results instead of being
                        // expanded, and polling continues.
                        while(Config2.destination == TransitData.getTransferLink(previous.criteria).toStation) {
                            this.sectionQueue.add(new Candidate(previous, previousIndex));
                            if (open.size == 0) {
                                finished = true;
                                break;
                            }

                            Candidate following = (Candidate)open.pollLast();
                            previous = following.query;
                            previousIndex = following.index;
                        }

                        if (!finished) {
                            // A label with no outgoing transfers is dropped; continue goes back to
                            // poll another one.
                            criteria = TransitData.transfersFrom(previous.criteria.linkIndex);
                            if (criteria.size() == 0) {
                                continue;
                            }
                        }
                    } else {
                        finished = true;
                    }

                    if (finished) {
                        return;
                    }

                    // break leaves the polling loop so the outer loop expands the criteria of the
                    // newly polled label.
                    break;
                }
            }
        }
    }

    /**
     * For each destination label, walks predecessors back to the origin into a criteria path and
     * offers it to routeSet. It then excludes candidates on that path and walks again, so later
     * passes take alternatives. A target is done when rollback excludes nothing new or routeSet
     * refuses the offer. Exclusions are undone before the next target, so every target sees full
     * nodes.
     */
    private void buildRoutes() {
        if (this.sectionQueue.size == 0) {
            return;
        }

        while(this.sectionQueue.size > 0) {
            Candidate target = (Candidate)this.sectionQueue.pollLast();
            RedBlackTree excluded = new RedBlackTree(2);
            boolean searching = true;

            do {
                Query query = target.query;
                Query routeQuery = new Query(query);
                // seenStations detects a loop while walking back; it starts with both ends of the
                // target's link.
                RedBlackTree seenStations = new RedBlackTree(1);
                ArrayList<Leg> legs = new ArrayList<>();
                int candidateIndex = target.index;
                int nodeIndex = query.criteria.linkIndex;
                legs.add(new Leg(nodeIndex, candidateIndex));
                seenStations.add(TransitData.getTransferLink(query.criteria).toStation);
                seenStations.add(TransitData.getTransferLink(query.criteria).fromStation);

                while(TransitData.getTransferLink(query.criteria).fromStation != Config2.originStop) {
                    // The predecessor's position comes from the current candidate, and its node
                    // from the current query's incoming transfer.
                    candidateIndex = this.nodeAt(nodeIndex).getCandidate(candidateIndex).index;
                    nodeIndex = this.parentLinkOf(query.criteria);
                    boolean available = this.nodeAt(nodeIndex).isAvailable(candidateIndex);
                    // An excluded predecessor is swapped for the node's current label, if there is
                    // one. routeQuery's summary is corrected by subtracting the old label's
                    // summary and adding the current one's.
                    if (!available) {
                        int current = this.nodeAt(nodeIndex).current;
                        if (current != -1) {
                            routeQuery.summary.subtract(this.nodeAt(nodeIndex).getCandidate(candidateIndex).query.summary);
                            routeQuery.summary.accumulate(this.nodeAt(nodeIndex).getCandidate(current).query.summary);
                            candidateIndex = current;
                        }
                    }

                    legs.add(new Leg(nodeIndex, candidateIndex));
                    query = this.nodeAt(nodeIndex).getCandidate(candidateIndex).query;
                    boolean added = seenStations.add(TransitData.getTransferLink(query.criteria).fromStation);
                    if (!added) {
                        // A loop was found: exclude the legs back to where it started
                        int repeatedStation = TransitData.getTransferLink(query.criteria).fromStation;

                        for(int legIndex = legs.size() - 1; legIndex >= 0; --legIndex) {
                            Leg leg = legs.get(legIndex);
                            this.nodeAt(leg.nodeIndex).exclude(leg.stopIndex);
                            if (repeatedStation == TransitData.getTransferLink(this.nodeAt(leg.nodeIndex).getCandidate(leg.stopIndex).query.criteria).toStation) {
                                break;
                            }
                        }
                    }
                }

                // Legs were gathered destination-first. Reversing puts the start link first, as
                // toRoute expects.
                Collections.reverse(legs);
                ArrayList<Criterion> path = new ArrayList<>(legs.size());

                for(int legIndex = 0; legIndex < legs.size(); ++legIndex) {
                    Leg leg = legs.get(legIndex);
                    path.add(this.nodeAt(leg.nodeIndex).getCandidate(leg.stopIndex).query.criteria);
                }

                boolean excludedAny = searching && this.rollback(legs, path, excluded);

                if (excludedAny) {
                    // A refused offer ends the search for this target.
                    searching = this.routeSet.offer(new Request(routeQuery, path));
                } else {
                    searching = excludedAny;
                }
            } while(searching);

            // Undoes every exclusion from this target before the next one.
            while(excluded.size > 0) {
                Leg leg = (Leg)excluded.pollLast();
                this.nodeAt(leg.nodeIndex).restore(leg.stopIndex);
            }
        }

        List<Request> requests = (List<Request>)this.routeSet.toList();

        for(Request request : requests) {
            this.candidates.add(this.toRoute(request.constraints));
        }

    }

    /**
     * Seeds pathQueue with every candidate route that gives a path and snapshots the queue into
     * paths. It then joins heads and tails meeting at the same station. After that, up to three
     * rounds of expandPaths splice the newly accepted paths with the existing graph.
     */
    private void searchPaths() {
        for(Route route : this.candidates) {
            PathPair pair = this.toPath(route);
            if (pair != null) {
                this.offerPath(pair);
            }
        }

        this.paths = (List<PathPair>)this.pathQueue.toList();
        if (this.pathQueue.size() <= 0) {
            return;
        }

        DualTreeIndex graph = this.buildGraph(0, this.paths);
        List<PathPair> joined = new ArrayList<>();

        for(int keyIndex = 0; keyIndex < graph.keys.size(); ++keyIndex) {
            RedBlackTree forward = graph.forwardTree(keyIndex);
            RedBlackTree backward = graph.backwardTree(keyIndex);
            // Only stations with more than one head and more than one tail are tried, so a path is
            // not simply rejoined with itself.
            if (forward.size > 1 && backward.size > 1) {
                List<Segment> heads = (List<Segment>)forward.toList();
                List<Segment> tails = (List<Segment>)backward.toList();

                for(Segment head : heads) {
                    if (this.exceedsBound(head)) {
                        break;
                    }

                    for(Segment tail : tails) {
                        if (this.exceedsBound(tail)) {
                            break;
                        }

                        PathPair[] result = new PathPair[1];
                        int outcome = this.tryJoinScored(head, tail, result);
                        if (outcome == -1) {
                            break;
                        }

                        if (outcome == 1) {
                            joined.add(result[0]);
                        }
                    }
                }
            }
        }

        if (joined.size() > 0) {
            // Each round feeds only the pairs accepted in the previous round; an empty round ends
            // the search early.
            for(int round = 0; round < 3; ++round) {
                joined = this.expandPaths(graph, joined);
                if (joined.size() == 0) {
                    return;
                }
            }

        }
    }

    /**
     * Schedules routes in one of three ways. A single route gets up to maxResults departures.
     * Fewer routes than maxResults each get maxResults − n + 1 departures: the first of each is
     * kept, and the remaining extras fill the gap in sorted order. With maxResults 5 and 3 routes,
     * each gets 3, and the 3 firsts plus the 2 best extras are kept. With at least maxResults
     * routes, each gets one departure.
     */
    private void selectResults() {
        if (this.candidates.size() <= 0) {
            return;
        }

        // results must already be initialised by collectEligible.
        int maxResults = Config2.maxResults;
        if (this.candidates.size() == 1) {
            List<Schedule2> schedules = this.findTrips(this.candidates.get(0), maxResults);

            for(Schedule2 schedule : schedules) {
                TripRecord record = new TripRecord(schedule, this.candidates.get(0));
                this.results.add(record);
            }
        } else if (1 < this.candidates.size() && this.candidates.size() < maxResults) {
            ArrayList<TripRecord> extras = new ArrayList<>();

            for(Route route : this.candidates) {
                List<Schedule2> schedules = this.findTrips(route, maxResults - this.candidates.size() + 1);

                for(int index = 0; index < schedules.size(); ++index) {
                    TripRecord record = new TripRecord(schedules.get(index), route);
                    if (index == 0) {
                        this.results.add(record);
                    } else {
                        extras.add(record);
                    }
                }
            }

            this.sortResults(extras);

            while(this.results.size() < maxResults && extras.size() > 0) {
                this.results.add(extras.get(0));
                extras.remove(0);
            }
        } else if (this.candidates.size() >= maxResults) {
            Iterator<Route> routes = this.candidates.iterator();

            while(routes.hasNext()) {
                Route route = routes.next();
                List<Schedule2> schedules = this.findTrips(route, 1);
                if (schedules.size() > 0) {
                    TripRecord record = new TripRecord(schedules.get(0), route);
                    this.results.add(record);
                }
            }
        }

        // When there are too many, records not overlapping an already chosen one are kept first,
        // in sorted order. The list is then cut back to maxResults and sorted again.
        this.sortResults(this.results);
        if (this.results.size() > maxResults) {
            // Prefer records whose routes do not overlap one already chosen
            ArrayList<TripRecord> distinct = new ArrayList<>();
            ArrayList<TripRecord> rest = new ArrayList<>();

            for(TripRecord record : this.results) {
                if (distinct.size() < maxResults) {
                    boolean overlapping = false;
                    Iterator<TripRecord> chosen = distinct.iterator();

                    while(chosen.hasNext()) {
                        if (this.overlaps(chosen.next(), record)) {
                            overlapping = true;
                            break;
                        }
                    }

                    if (!overlapping) {
                        distinct.add(record);
                        continue;
                    }
                }

                rest.add(record);
            }

            this.results.clear();
            this.results.addAll(distinct);
            this.results.addAll(rest);

            while(this.results.size() > maxResults) {
                this.results.remove(this.results.size() - 1);
            }

            this.sortResults(this.results);
        }

        // Delay becomes the minutes from Config2.startDate to arrival, minus the ride time. A
        // start of 8:00, an arrival at 9:10 and a 50-minute ride give 20.
        for(TripRecord record : this.results) {
            if (record.summary != null) {
                record.summary.delay = (int)(record.summary.endTime.getTime() - Config2.startDate.getTime()) / 60000 - record.summary.duration;
            }
        }

    }

    /**
     * Mode 1 sorts by Comparators.compare and mode 2 by compareByCost, using the same swap sort as
     * sortResults. Any other mode leaves the order unchanged.
     */
    private void sortTimetables() {
        int other;
        if (Config2.sortMode == 1) {
            for(int index = 0; index < this.timetables.size(); ++index) {
                Journey smallest = this.timetables.get(index);

                for(other = index + 1; other < this.timetables.size(); ++other) {
                    Journey journey = this.timetables.get(other);
                    if (Comparators.compare(smallest, journey) == 1) {
                        this.timetables.set(index, journey);
                        this.timetables.set(other, smallest);
                        smallest = journey;
                    }
                }
            }
        } else {
            if (Config2.sortMode != 2) {
                return;
            }

            for(int index = 0; index < this.timetables.size(); ++index) {
                Journey smallest = this.timetables.get(index);

                for(other = index + 1; other < this.timetables.size(); ++other) {
                    Journey journey = this.timetables.get(other);
                    if (Comparators.compareByCost(smallest, journey) == 1) {
                        this.timetables.set(index, journey);
                        this.timetables.set(other, smallest);
                        smallest = journey;
                    }
                }
            }
        }

    }

    /**
     * Sorts the records, builds one Journey each, and re-sorts by Config2.sortMode only for the
     * two listed region codes. It then numbers the journeys from 1 in their final order.
     */
    private void assignRanks() {
        if (this.results.size() == 0) {
            return;
        }

        this.sortResults(this.results);

        for(TripRecord record : this.results) {
            this.timetables.add(this.buildTimetable(record.route, record.summary));
        }

        if (Config2.region.equals("HK") || Config2.region.equals("TB")) {
            this.sortTimetables();
        }

        for(int index = 0; index < this.timetables.size(); ++index) {
            Journey journey = this.timetables.get(index);
            journey.number = String.format("%d", index + 1);
        }

    }

    /**
     * The call order is required. Each init resets the field the next stage reads, and later
     * stages read what earlier ones left in nodes, pathQueue and candidates.
     */
    public List<Journey> plan() {
        this.initNodes();
        this.enumerateRoutes();
        this.initRouteSet();
        this.buildRoutes();
        this.initPaths();
        this.searchPaths();
        this.collectEligible();
        this.selectResults();
        this.initTimetables();
        this.assignRanks();
        return this.timetables;
    }
}
