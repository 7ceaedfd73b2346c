/*
 * Renders a planned Journey as a vertical timeline in a RecyclerView. The rows are a header, a
 * starting station row, then for each leg a line row, its shown stop rows and a station row, and
 * finally a footer. getItemCount, getItemViewType and onBindViewHolder each walk route.legs with
 * the same arithmetic to turn a flat position into a row kind and a leg index, so the three must
 * be changed together. onCreateViewHolder turns the kind code into one of five holder classes,
 * whose bind methods read the shared route and format it through RouteTextBuilder and
 * StationNames. Clicks on buttons, stations and toggle icons all go to the one RouteFragment, with
 * a station code or leg index in the view tag where rows must be told apart.
 */
package com.jalvovia.metromanhk.adapter;

import lib.common.util.StringUtils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.metromanhk.fragment.result.RouteFragment;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.RouteInfo;
import com.jalvovia.planner.TransitData;

public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every click the holders set up; passing it to setOnClickListener requires
     * RouteFragment to be a View.OnClickListener.
     */
    private RouteFragment listener;
    /**
     * Read again on every count, type and bind call. Each leg's shownStops, a decimal string
     * parsed each time, sets how many stop rows that leg gets.
     */
    private Journey route;

    public RouteAdapter(RouteFragment listener, Journey route) {
        this.listener = listener;
        this.route = route;
    }

    @Override
    public int getItemCount() {
        int index = 1 + 1; // header and station at the top
        for (int i = 0; i < route.legs.size(); i++) {
            index += 1; // line
            // parseInt throws NumberFormatException when shownStops is not a decimal integer; "0"
            // adds no stop rows.
            index += Integer.parseInt(route.legs.get(i).shownStops); // stop
            // The last leg's station row is the bottom station, which getItemViewType finds at
            // getItemCount() - 2.
            index += 1; // station
        }
        ++index; // footer
        return index;
    }

    @Override
    public int getItemViewType(int position) {
        // Codes: 1 header, 2 top station, 3 bottom station, 4 middle station, 5 line, 6 stop, 7
        // footer. The fixed positions are tested first, and each getItemCount call walks all legs
        // again.
        if (position == 0) { // header
            return 1;
        } else if (position == getItemCount() - 1) { // footer
            return 7;
        } else if (position == 1) { // station at the top
            return 2;
        } else if (position == getItemCount() - 2) { // station at the bottom
            return 3;
        } else {
            // index marks the station row that closes the previous leg, starting at 1. For leg i,
            // index itself is that station, index + 1 is the line, and the next shownStops
            // positions are its stops; otherwise index skips this leg's rows. In the example,
            // position 5 passes no test for leg 0, index becomes 5, and leg 1 then answers
            // station.
            int index = 1;
            for (int i = 0; i < route.legs.size(); i++) {
                if (position <= index) {
                    // Only happens for i of at least 1, because position 1 was answered above; the
                    // row is the station between leg i - 1 and leg i.
                    return 4; // station in the middle
                } else if (position <= index + 1) {
                    return 5; // line
                } else if (position <= index + 1 + Integer.parseInt(route.legs.get(i).shownStops)) {
                    return 6; // stop
                } else {
                    index += 1; // line
                    index += Integer.parseInt(route.legs.get(i).shownStops); // stop
                    index += 1; // station
                }
            }
        }
        // Reached only for positions past the last row; onCreateViewHolder turns this code into a
        // footer.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The top station row is bound from leg 0 and the bottom one from the last leg. The first
        // argument repeats the type code so the shared station holder knows which variant to draw.
        if (position == 0) {
            ((HeaderViewHolder) holder).bind();
        } else if (position == getItemCount() - 1) {
            ((FooterViewHolder) holder).bind();
        } else if (position == 1) {
            ((StationViewHolder) holder).bind(2, 0);
        } else if (position == getItemCount() - 2) {
            ((StationViewHolder) holder).bind(3, route.legs.size() - 1);
        } else {
            // Same walk as getItemViewType, so each cast below matches the holder
            // onCreateViewHolder built for this position's type; the else branch skips shownStops
            // + 2 rows, the same line, stops and station.
            int index = 1;
            for (int i = 0; i < route.legs.size(); i++) {
                if (position <= index) {
                    ((StationViewHolder) holder).bind(4, i); // station in the middle
                    return;
                } else if (position <= index + 1) {
                    ((LineViewHolder) holder).bind(i);
                    return;
                } else if (position <= index + 1 + Integer.parseInt(route.legs.get(i).shownStops)) {
                    // The first stop sits two rows after index (station, then line): position 3 in
                    // the example gives 3 - 1 - 2 = 0, the leg's first stop.
                    int j = position - index - 2;
                    ((StopViewHolder) holder).bind(i, j); // stop
                    return;
                } else {
                    index += Integer.parseInt(route.legs.get(i).shownStops) + 2;
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Codes 2, 3 and 4 share one station layout and holder, so a recycled holder may be
        // rebound to any of the three. Any other code, 7 or -1, gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 2 || viewType == 3 || viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_station, parent, false);
            holder = new StationViewHolder(view);
        } else if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_line, parent, false);
            holder = new LineViewHolder(view);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_stop, parent, false);
            holder = new StopViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_route_footer, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView prevButton, nextButton, metroButton, mapButton;
        private TextView timeText, costText;

        private HeaderViewHolder(View view) {
            super(view);
            prevButton = view.findViewById(R.id.route_header_prev);
            nextButton = view.findViewById(R.id.route_header_next);
            timeText = view.findViewById(R.id.route_header_time);
            costText = view.findViewById(R.id.route_header_cost);
            metroButton = view.findViewById(R.id.route_header_metro);
            mapButton = view.findViewById(R.id.route_header_map);
        }

        /**
         * isFirstRoute and isLastRoute take no argument, so which route is current is kept outside
         * this adapter. INVISIBLE keeps the hidden button's space in the row.
         */
        private void bind() {
            prevButton.setOnClickListener(listener);
            prevButton.setVisibility(RouteTextBuilder.isFirstRoute() ? View.INVISIBLE : View.VISIBLE);
            nextButton.setOnClickListener(listener);
            nextButton.setVisibility(RouteTextBuilder.isLastRoute() ? View.INVISIBLE : View.VISIBLE);
            timeText.setText(RouteTextBuilder.buildRouteSummary(route, false));
            costText.setText(RouteTextBuilder.buildFareText(route, false));
            metroButton.setOnClickListener(listener);
            mapButton.setOnClickListener(listener);
        }
    }

    private class StationViewHolder extends RecyclerView.ViewHolder {
        private TextView timeUpText, timeText, timeDownText;
        private TextView lineUpView, lineDownView;
        private ImageView lineStationIcon, lineTransferIcon;
        private RelativeLayout layoutInfo;
        private TextView infoText, fareText;

        private StationViewHolder(View view) {
            super(view);
            timeUpText = view.findViewById(R.id.route_station_time_up);
            timeText = view.findViewById(R.id.route_station_time);
            timeDownText = view.findViewById(R.id.route_station_time_down);
            lineUpView = view.findViewById(R.id.route_station_line_up);
            lineDownView = view.findViewById(R.id.route_station_line_down);
            lineStationIcon = view.findViewById(R.id.route_station_line_station);
            lineTransferIcon = view.findViewById(R.id.route_station_line_transfer);
            layoutInfo = view.findViewById(R.id.route_station_layout_info);
            infoText = view.findViewById(R.id.route_station_info);
            fareText = view.findViewById(R.id.route_station_fare);
        }

        /**
         * viewType is 2 for the top, 3 for the bottom and 4 for a middle station. Holders
         * are recycled across all three, so each branch resets every view's text and visibility.
         * Any other value returns without binding.
         */
        private void bind(int viewType, int routeIndex) {
            RouteInfo info = route.legs.get(routeIndex);
            // The top row shows leg 0's departure and only the downward line segment; the bottom
            // row shows the last leg's arrival and only the upward segment.
            if (viewType == 2) {
                timeUpText.setText("");
                timeText.setText(RouteTextBuilder.formatTime(info.departTime));
                timeDownText.setText("");
                lineUpView.setVisibility(View.INVISIBLE);
                lineDownView.setVisibility(View.VISIBLE);
                lineDownView.setBackgroundColor(RouteTextBuilder.getLineColor(info.lineCode));
                lineStationIcon.setVisibility(View.VISIBLE);
                lineTransferIcon.setVisibility(View.INVISIBLE);
                infoText.setText(StationNames.localNameByCode(info.fromStation));
                // The station code in the tag lets the shared listener tell which station was
                // tapped.
                layoutInfo.setTag(info.fromStation);
                layoutInfo.setOnClickListener(listener);
            } else if (viewType == 3) {
                timeUpText.setText("");
                timeText.setText(RouteTextBuilder.formatTime(info.arriveTime));
                timeDownText.setText("");
                lineUpView.setVisibility(View.VISIBLE);
                lineUpView.setBackgroundColor(RouteTextBuilder.getLineColor(info.lineCode));
                lineDownView.setVisibility(View.INVISIBLE);
                lineStationIcon.setVisibility(View.VISIBLE);
                lineTransferIcon.setVisibility(View.INVISIBLE);
                infoText.setText(StationNames.localNameByCode(info.toStation));
                layoutInfo.setTag(info.toStation);
                layoutInfo.setOnClickListener(listener);
            } else if (viewType == 4) {
                // A middle row joins two legs: the upper time and colour come from leg routeIndex
                // - 1 and the lower ones from leg routeIndex, so routeIndex must be at least 1.
                timeUpText.setText(RouteTextBuilder.formatTime(route.legs.get(routeIndex - 1).arriveTime));
                timeText.setText("");
                timeDownText.setText(RouteTextBuilder.formatTime(info.departTime));
                lineUpView.setVisibility(View.VISIBLE);
                lineUpView.setBackgroundColor(RouteTextBuilder.getLineColor(route.legs.get(routeIndex - 1).lineCode));
                lineDownView.setVisibility(View.VISIBLE);
                lineDownView.setBackgroundColor(RouteTextBuilder.getLineColor(info.lineCode));
                lineStationIcon.setVisibility(View.INVISIBLE);
                lineTransferIcon.setVisibility(View.VISIBLE);
                infoText.setText(StationNames.localNameByCode(info.fromStation));
                layoutInfo.setTag(info.fromStation);
                layoutInfo.setOnClickListener(listener);
                // If a transfer happens at this leg, the fare shows when hasFareAt holds.
                // Otherwise, when hasFareAt holds, it shows only if isTransferAfter also holds.
                // Every other case falls through to the hide at the end.
                if (!RouteTextBuilder.isNotTransferAt(route, routeIndex)) {
                    fareText.setVisibility(RouteTextBuilder.hasFareAt(route, routeIndex) ? View.VISIBLE : View.INVISIBLE);
                    return;
                }
                if (RouteTextBuilder.hasFareAt(route, routeIndex)) {
                    fareText.setVisibility(RouteTextBuilder.isTransferAfter(route, routeIndex) ? View.VISIBLE : View.INVISIBLE);
                    return;
                }
            } else {
                // An unknown code returns before any view is touched, leaving a recycled holder as
                // it was.
                return;
            }
            // Top and bottom rows always end here, so their fare is always hidden.
            fareText.setVisibility(View.INVISIBLE);
        }
    }

    private class LineViewHolder extends RecyclerView.ViewHolder {
        private ImageView timeOpenIcon, timeCloseIcon;
        private TextView timeStopText;
        private TextView lineText;
        private TextView infoText;
        private TextView fareLineText;
        private ImageView fareUpIcon, fareDownIcon;
        private TextView fareText;

        private LineViewHolder(View view) {
            super(view);
            timeOpenIcon = view.findViewById(R.id.route_line_time_open);
            timeCloseIcon = view.findViewById(R.id.route_line_time_close);
            timeStopText = view.findViewById(R.id.route_line_time_stop);
            lineText = view.findViewById(R.id.route_line_line);
            infoText = view.findViewById(R.id.route_line_info);
            fareLineText = view.findViewById(R.id.route_line_fare_line);
            fareUpIcon = view.findViewById(R.id.route_line_fare_up);
            fareDownIcon = view.findViewById(R.id.route_line_fare_down);
            fareText = view.findViewById(R.id.route_line_fare);
        }

        private void bind(int routeIndex) {
            RouteInfo info = route.legs.get(routeIndex);
            // A leg with no intermediate stops has nothing to expand, so both toggle icons and the
            // stop count are hidden.
            if (info.stopStations.size() == 0) {
                timeOpenIcon.setVisibility(View.INVISIBLE);
                timeCloseIcon.setVisibility(View.INVISIBLE);
                timeStopText.setVisibility(View.INVISIBLE);
            } else {
                // "0" shows the open icon and any other value the close icon. The visible icon
                // carries the leg index in its tag for the listener.
                if (info.shownStops.equals("0")) {
                    timeOpenIcon.setVisibility(View.VISIBLE);
                    timeOpenIcon.setTag(routeIndex);
                    timeOpenIcon.setOnClickListener(listener);
                    timeCloseIcon.setVisibility(View.INVISIBLE);
                } else {
                    timeOpenIcon.setVisibility(View.INVISIBLE);
                    timeCloseIcon.setVisibility(View.VISIBLE);
                    timeCloseIcon.setTag(routeIndex);
                    timeCloseIcon.setOnClickListener(listener);
                }
                timeStopText.setVisibility(View.VISIBLE);
                // The count is stops plus one: 3 stopStations give "4" followed by TransitData's
                // RouteStop name.
                timeStopText.setText(StringUtils.format("%d%s", info.stopStations.size() + 1, TransitData.getLangName("RouteStop")));
            }
            lineText.setBackgroundColor(RouteTextBuilder.getLineColor(info.lineCode));
            infoText.setText(RouteTextBuilder.buildSegmentText(info));
            // The fare text shows the city's currency symbol before the leg's fare, and is visible
            // unless isNotTransfer holds for this leg.
            fareText.setVisibility(RouteTextBuilder.isNotTransfer(info) ? View.INVISIBLE : View.VISIBLE);
            fareText.setText(StringUtils.format("%s%s", TransitData.currentCity.currencySymbol, info.fare));
            // A waiting segment shows the fare line only when a transfer follows and never shows
            // the down icon.
            if (RouteTextBuilder.isWaitingSegment(info)) {
                fareLineText.setVisibility(RouteTextBuilder.isTransferAfter(route, routeIndex) ? View.VISIBLE : View.INVISIBLE);
                fareUpIcon.setVisibility(RouteTextBuilder.isNotTransfer(info) ? View.INVISIBLE : View.VISIBLE);
                fareDownIcon.setVisibility(View.INVISIBLE);
            } else {
                fareLineText.setVisibility(View.VISIBLE);
                fareUpIcon.setVisibility(RouteTextBuilder.isNotTransfer(info) ? View.INVISIBLE : View.VISIBLE);
                // The down icon is drawn here only when no stop rows are shown. Otherwise
                // StopViewHolder draws it on the row of the leg's last stop, using the same
                // isTransferAfter test.
                if (info.shownStops.equals("0")) {
                    fareDownIcon.setVisibility(RouteTextBuilder.isTransferAfter(route, routeIndex) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    fareDownIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private class StopViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView lineText;
        private TextView infoText;
        private ImageView fareDownIcon;

        private StopViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.route_stop_time);
            lineText = view.findViewById(R.id.route_stop_line);
            infoText = view.findViewById(R.id.route_stop_info);
            fareDownIcon = view.findViewById(R.id.route_stop_fare_down);
        }

        /**
         * stopIndex indexes stopTimes and stopStations in parallel, so both lists need at least
         * shownStops entries.
         */
        private void bind(int routeIndex, int stopIndex) {
            RouteInfo info = route.legs.get(routeIndex);
            timeText.setText(RouteTextBuilder.formatTime(info.stopTimes.get(stopIndex)));
            lineText.setBackgroundColor(RouteTextBuilder.getLineColor(info.lineCode));
            infoText.setText(StationNames.localNameByCode(info.stopStations.get(stopIndex)));
            // Only the row of the leg's last stop can show the down icon, and only when
            // isTransferAfter is false, the same rule the line row uses when stops are hidden.
            if (stopIndex != info.stopStations.size() - 1) {
                fareDownIcon.setVisibility(View.INVISIBLE);
            } else {
                fareDownIcon.setVisibility(RouteTextBuilder.isTransferAfter(route, routeIndex) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private FooterViewHolder(View view) {
            super(view);
        }

        /**
         * The footer carries no data; the row is just the inflated layout.
         */
        private void bind() {
        }
    }
}
