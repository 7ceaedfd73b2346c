/*
 * Flattens sections of items into one RecyclerView position space, with each shown section taking
 * a header row followed by its items. getItemCount rebuilds the sectionPositions map of header
 * positions on every call. isSectionHeader, getItemViewType and onBindViewHolder all read that
 * map, so their answers follow the latest count. Subclasses supply section counts and sizes and
 * bind through bindSectionHeader and bindItem; the RecyclerView hooks are final, so subclasses
 * cannot go around this mapping.
 */
package com.jalvovia.metromanhk.adapter;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows are grouped into sections, each a header row followed by its item rows.
 */
public abstract class SectionedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * When false, sections with no items get no header row and take no positions.
     */
    private boolean showEmptySections;
    // adapter position of each section header -> section index
    private final ArrayMap<Integer, Integer> sectionPositions = new ArrayMap<>();

    public abstract int getSectionCount();

    public abstract int getSectionSize(int section);

    /**
     * Type for header rows; SectionListAdapter recognises headers by this -2.
     */
    public int getSectionViewType(int section) {
        return -2;
    }

    /**
     * Type for item rows; childIndex is the item's index across all shown sections.
     */
    public int getChildViewType(int section, int offset, int childIndex) {
        return -1;
    }

    public abstract void bindSectionHeader(VH viewHolder, int section);

    public abstract void bindItem(VH viewHolder, int section, int offset, int position);

    // returns {section index, offset of the position inside that section}
    private int[] findSection(int position) {
        // ArrayMap keeps keys in hash order, and an Integer hashes to its value, so header
        // positions are visited in increasing order. The loop stops at the first one not below
        // position. With headers at 0 and 3, position 5 gives {1, 1}. Callers only pass item
        // positions, which always follow a header.
        synchronized (this.sectionPositions) {
            int sectionPos = -1;
            for (Integer pos : this.sectionPositions.keySet()) {
                if (position <= pos) {
                    break;
                }
                sectionPos = pos;
            }
            return new int[]{this.sectionPositions.get(sectionPos), (position - sectionPos) - 1};
        }
    }

    public final boolean isSectionHeader(int position) {
        return this.sectionPositions.get(position) != null;
    }

    @Override
    public final int getItemCount() {
        // Refilled on every call: with sizes 2, 0 and 3, headers land at 0 and 3 and the count is
        // 7, because the empty section adds nothing.
        this.sectionPositions.clear();
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int size = getSectionSize(section);
            if (this.showEmptySections || size > 0) {
                this.sectionPositions.put(count, section);
                count += size + 1;
            }
        }
        return count;
    }

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        // Header rows report the type chosen for their section index.
        if (isSectionHeader(position)) {
            return getSectionViewType(this.sectionPositions.get(position));
        }
        int[] sectionInfo = findSection(position);
        // The last argument subtracts the shown headers up to the item's own, whose place in the
        // ordered map counts those before it: position 5 above gives 3, the item's index across
        // sections.
        return getChildViewType(sectionInfo[0], sectionInfo[1], position - (this.sectionPositions.indexOfKey(position - sectionInfo[1] - 1) + 1));
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = null;
        // Full span only matters under StaggeredGridLayoutManager: headers span every column,
        // items one.
        if (holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        }
        if (isSectionHeader(position)) {
            if (layoutParams != null) {
                layoutParams.setFullSpan(true);
            }
            bindSectionHeader(holder, this.sectionPositions.get(position));
        } else {
            if (layoutParams != null) {
                layoutParams.setFullSpan(false);
            }
            int[] sectionInfo = findSection(position);
            // This offset is the item's index across sections and goes into bindItem's position
            // argument; sectionInfo[1] is the offset inside the section.
            int offset = position - (this.sectionPositions.indexOfKey(position - sectionInfo[1] - 1) + 1);
            bindItem(holder, sectionInfo[0], sectionInfo[1], offset);
        }
        // Setting the params back on the view applies the changed full-span flag.
        if (layoutParams != null) {
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    @Deprecated
    public final void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // RecyclerView.Adapter's default forwards to the two-argument onBindViewHolder, so
        // payloads are ignored and the row is fully rebound.
        super.onBindViewHolder(holder, position, payloads);
    }
}
