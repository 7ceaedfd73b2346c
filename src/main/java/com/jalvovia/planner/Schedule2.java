/*
 * Accumulates a trip's duration, delay, cost and transfer count, plus its start and end times, as
 * links and transfers are added or removed. Config2.isForward chooses whether the trip grows after
 * its end or before its start. Config2.timeMode 1 asks TransitData for timetabled times that move
 * startTime and endTime; other modes sum static link figures. applyLeg overwrites duration, delay
 * and cost, so it comes before addSegment.
 */
package com.jalvovia.planner;

import java.util.Date;

public class Schedule2
{
    public int duration = 0;
    public int delay = 0;
    public int cost = 0;
    public int transfers = 0;
    public Date startTime, endTime;

    public Schedule2() {
	this.duration = 0;
	this.delay = 0;
	this.cost = 0;
	this.transfers = 0;
	this.startTime = Config2.defaultDate;
	this.endTime = Config2.defaultDate;
    }

    public Schedule2(Schedule2 s) {
	// A null source leaves the numbers at zero and both times null.
	if (s == null) return;
	this.duration = s.duration;
	this.delay = s.delay;
	this.cost = s.cost;
	this.transfers = s.transfers;
	this.startTime = s.startTime;
	this.endTime = s.endTime;
    }

    /**
     * Overwrites the totals with one link's duration and cost and its line's wait time as delay;
     * transfers and times are untouched.
     */
    private boolean setFirstLeg(int linkIndex) {
	Link k = TransitData.getLink(linkIndex);
	Line r = TransitData.getWay(k.wayIndex);
	this.delay = r.waitTime;
	this.duration = k.duration;
	this.cost = k.cost;
	return true;
    }

    /**
     * Same figures as setFirstLeg, reached in the backward direction.
     */
    private boolean setLastLeg(int linkIndex) {
	Link k = TransitData.getLink(linkIndex);
	Line r = TransitData.getWay(k.wayIndex);
	this.delay = r.waitTime;
	this.duration = k.duration;
	this.cost = k.cost;
	return true;
    }

    /**
     * planDeparture receives startTime in a one-element array and leaves the actual departure
     * there, read back into t.
     */
    private boolean extendEarlier(int linkIndex) {
	Date[] time = { this.startTime };
	Schedule s = TransitData.planDeparture(-1, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	// Waiting time in minutes: for example, a requested 08:00 and a departure at 08:12 give a
	// delay of 12.
	this.delay = (int) (t.getTime() - this.startTime.getTime()) / 60000;
	this.duration = s.arrival - s.departure;
	this.cost = TransitData.getLink(linkIndex).cost;
	this.startTime = t;
	this.endTime = new Date(t.getTime() + this.duration * 60000);
	return true;
    }

    /**
     * Adds the link's static duration and cost; a transfer whose type is not 0 also counts a
     * change, adds its duration plus the new line's wait to delay, and adds its cost.
     */
    private boolean extendEarlierWithTransfer(int fromIndex, int linkIndex) {
	Link k = TransitData.getLink(linkIndex);
	Transfer tr = TransitData.getTransferFrom(fromIndex);
	Line r = TransitData.getWay(k.wayIndex);
	this.duration += k.duration;
	this.cost += k.cost;
	if (tr.type != 0) {
	    this.transfers++;
	    this.delay += tr.duration + r.waitTime;
	    this.cost += tr.cost;
	}
	return true;
    }

    /**
     * Backward twin of extendEarlier: delay is the gap from the planned arrival to endTime, and
     * start is set that many ride minutes before the arrival.
     */
    private boolean extendLater(int linkIndex) {
	Date[] time = { this.endTime };
	Schedule s = TransitData.planArrival(-1, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	this.delay = (int) (this.endTime.getTime() - t.getTime()) / 60000;
	this.duration = s.arrival - s.departure;
	this.cost = TransitData.getLink(linkIndex).cost;
	this.startTime = new Date(t.getTime() + this.duration * 60000 * -1);
	this.endTime = t;
	return true;
    }

    private boolean addTransferLater(int toIndex, int linkIndex) {
	Link k = TransitData.getLink(linkIndex);
	Transfer tr = TransitData.getTransferTo(toIndex);
	Line r = TransitData.getWay(k.wayIndex);
	this.duration += k.duration;
	this.cost += k.cost;
	if (tr.type != 0) {
	    this.transfers++;
	    this.delay += tr.duration + r.waitTime;
	    this.cost += tr.cost;
	}
	return true;
    }

    /**
     * Appends a timetabled link after endTime: a transfer of nonzero type is passed to
     * planDeparture, and a type-0 one passes -1. Delay grows by the wait from the old end to the
     * departure.
     */
    private boolean extendForward(int fromIndex, int linkIndex) {
	Transfer tr = TransitData.getTransferFrom(fromIndex);
	Date[] time = { this.endTime };
	Schedule s = TransitData.planDeparture(tr.type != 0 ? fromIndex : -1, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	// For example, end 09:05, departure 09:20 and a 15-minute ride give delay +15 and a new end of
	// 09:35.
	this.delay += (t.getTime() - this.endTime.getTime()) / 60000L;
	this.duration += s.arrival - s.departure;
	this.cost += TransitData.getLink(linkIndex).cost;
	if (tr.type != 0) {
	    this.transfers++;
	    this.cost += tr.cost;
	}
	this.endTime = new Date(t.getTime() + (s.arrival - s.departure) * 60000);
	return true;
    }

    /**
     * Mirror of extendForward that prepends before startTime through planArrival and moves start
     * back by the ride time.
     */
    private boolean extendBackward(int fromIndex, int linkIndex) {
	Transfer tr = TransitData.getTransferTo(fromIndex);
	Schedule s;
	Date[] time = { this.startTime };
	if (tr.type == 0) s = TransitData.planArrival(-1, linkIndex, time);
	else s = TransitData.planArrival(fromIndex, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	this.delay += (this.startTime.getTime() - t.getTime()) / 60000L;
	this.duration += s.arrival - s.departure;
	this.cost += TransitData.getLink(linkIndex).cost;
	if (tr.type != 0) {
	    this.transfers++;
	    this.cost += tr.cost;
	}
	this.startTime = new Date(t.getTime() + (s.arrival - s.departure) * 60000 * -1);
	return true;
    }

    /**
     * Subtracts exactly what addTransferLater added for the same link and transfer.
     */
    private boolean removeTransfer(int linkIndex, int toIndex) {
	Link k = TransitData.getLink(linkIndex);
	Line r = TransitData.getWay(k.wayIndex);
	Transfer tr = TransitData.getTransferTo(toIndex);
	this.duration -= k.duration;
	this.cost -= k.cost;
	if (tr.type != 0) {
	    this.transfers--;
	    this.delay -= tr.duration + r.waitTime;
	    this.cost -= tr.cost;
	}
	return true;
    }

    /**
     * Backs out a timetabled first link: replans its departure from startTime, subtracts its ride,
     * cost and waiting delay, and moves startTime past the ride, plus the transfer time when the
     * type is not 0.
     */
    private boolean removeEarlier(int linkIndex, int fromIndex) {
	Transfer tr = TransitData.getTransferFrom(fromIndex);
	Date[] time = { this.startTime };
	Schedule s = TransitData.planDeparture(-1, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	this.duration -= s.arrival - s.departure;
	this.cost -= TransitData.getLink(linkIndex).cost;
	this.delay -= (t.getTime() - this.startTime.getTime()) / 60000L;
	if (tr.type == 0) {
	    this.startTime = new Date(t.getTime() + (s.arrival - s.departure) * 60000);
	} else {
	    this.transfers--;
	    this.delay -= tr.duration;
	    this.cost -= tr.cost;
	    this.startTime = new Date(t.getTime() + (s.arrival - s.departure + tr.duration) * 60000);
	}
	return true;
    }

    /**
     * Backward counterpart that replans the arrival at endTime and moves endTime back by the ride,
     * plus the transfer time for a nonzero type.
     */
    private boolean removeLater(int linkIndex, int toIndex) {
	Transfer tr = TransitData.getTransferTo(toIndex);
	Date[] time = { this.endTime };
	Schedule s = TransitData.planArrival(-1, linkIndex, time);
	Date t = time[0];
	if (s == null) return false;
	this.duration -= s.arrival - s.departure;
	this.cost -= TransitData.getLink(linkIndex).cost;
	this.delay -= (this.endTime.getTime() - t.getTime()) / 60000L;
	if (tr.type == 0) {
	    this.endTime = new Date(t.getTime() + (s.arrival - s.departure) * 60000 * -1);
	} else {
	    this.transfers--;
	    this.delay -= tr.duration;
	    this.cost -= tr.cost;
	    this.endTime = new Date(t.getTime() + (s.arrival - s.departure + tr.duration) * 60000 * -1);
	}
	return true;
    }

    /**
     * Adds another summary's totals; in time mode 1, the end (forward) or start (backward) also
     * shifts by its duration plus delay.
     */
    public void accumulate(Schedule2 s) {
	this.duration += s.duration;
	this.delay += s.delay;
	this.transfers += s.transfers;
	this.cost += s.cost;
	if (Config2.isForward) {
	    if (Config2.timeMode == 1) this.endTime = new Date(this.endTime.getTime() + (s.duration + s.delay) * 60000);
	} else {
	    if (Config2.timeMode == 1) this.startTime = new Date(this.startTime.getTime() + (s.duration + s.delay) * 60000 * -1);
	}
    }

    public boolean applyLeg(int index) {
	if (index == -1) return false;
	if (Config2.isForward) {
	    if (Config2.timeMode == 1) return extendEarlier(index);
	    else return setFirstLeg(index);
	} else {
	    if (Config2.timeMode == 1) return extendLater(index);
	    else return setLastLeg(index);
	}
    }

    /**
     * Subtracts the same static figures that extendEarlierWithTransfer adds.
     */
    public boolean removeSegment(int linkIndex, int fromIndex) {
	Link k = TransitData.getLink(linkIndex);
	Line r = TransitData.getWay(k.wayIndex);
	Transfer tr = TransitData.getTransferFrom(fromIndex);
	this.duration -= k.duration;
	this.cost -= k.cost;
	if (tr.type != 0) {
	    this.transfers--;
	    this.delay -= tr.duration + r.waitTime;
	    this.cost -= tr.cost;
	}
	return true;
    }

    /**
     * Inverse of accumulate for the same summary and Config2 settings.
     */
    public void subtract(Schedule2 s) {
	this.duration -= s.duration;
	this.delay -= s.delay;
	this.transfers -= s.transfers;
	this.cost -= s.cost;
	if (Config2.isForward) {
	    if (Config2.timeMode == 1) this.endTime = new Date(this.endTime.getTime() + (s.duration + s.delay) * 60000 * -1);
	} else {
	    if (Config2.timeMode == 1) this.startTime = new Date(this.startTime.getTime() + (s.duration + s.delay) * 60000);
	}
    }

    /**
     * Rejects -1 for either index before any lookup.
     */
    public boolean addSegment(int fromIndex, int linkIndex) {
	if (fromIndex == -1 || linkIndex == -1) return false;
	if (Config2.isForward) {
	    if (Config2.timeMode == 1) return extendForward(fromIndex, linkIndex);
	    else return extendEarlierWithTransfer(fromIndex, linkIndex);
	} else {
	    if (Config2.timeMode == 1) return extendBackward(fromIndex, linkIndex);
	    else return addTransferLater(fromIndex, linkIndex);
	}
    }

    /**
     * The argument order differs from addSegment: link first, then transfer.
     */
    public boolean removeLeg(int linkIndex, int transferIndex) {
	if (linkIndex == -1 || transferIndex == -1) return false;
	if (Config2.isForward) {
	    if (Config2.timeMode == 1) return removeEarlier(linkIndex, transferIndex);
	    else return removeSegment(linkIndex, transferIndex);
	} else {
	    if (Config2.timeMode == 1) return removeLater(linkIndex, transferIndex);
	    else return removeTransfer(linkIndex, transferIndex);
	}
    }
}
