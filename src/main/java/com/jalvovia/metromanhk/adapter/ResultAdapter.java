/*
 * Shows the route search results. Row 0 is a header built from the search title, and each later
 * row is one journey of SearchState.journeys. The list is read on every call and never copied, so
 * calling notifyDataSetChanged after the journeys change is enough.
 */
package com.jalvovia.metromanhk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.Journey;

/**
 * The search's header row, then one row per journey of SearchState.journeys.
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
        // The header always counts, so an empty search still shows one row.
        return 1 + SearchState.journeys.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a journey. onCreateViewHolder picks the layout by this
        // type.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.list_result_header : R.layout.list_result_item;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ((TextView) view).setText(RouteTextBuilder.buildTitleText());
            return;
        }
        // Shifts by one for the header. For example, position 3 shows journeys.get(2).
        Journey journey = SearchState.journeys.get(position - 1);
        ((TextView) view.findViewById(R.id.result_item_summary)).setText(RouteTextBuilder.buildRouteSummary(journey, true));
        ((TextView) view.findViewById(R.id.result_item_route)).setText(RouteTextBuilder.buildRouteText(journey));
        ((TextView) view.findViewById(R.id.result_item_fare)).setText(RouteTextBuilder.buildFareText(journey, true));
    }
}
