/*
 * Shows a fixed list of strings, one row each, using a single-TextView layout.
 */
package com.jalvovia.metromanhk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;

import java.util.List;

/**
 * A plain list of texts, one row each.
 */
public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> items;

    public LanguageAdapter(List<String> items) {
        // Keeps the caller's list rather than copying it, so later changes to it show on the next
        // bind.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_default, parent, false)) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position));
    }
}
