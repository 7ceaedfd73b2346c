/*
 * Keeps section titles and each section's item and detail strings in three parallel lists, and
 * feeds them to SectionedAdapter, which lays them out as header rows followed by item rows.
 * Content is built with addSection followed by addItem calls that append to the latest section.
 * The constructor's int fixes one item layout for the whole list, while headers are recognised by
 * the -2 view type that SectionedAdapter reports for them. getSectionForPosition,
 * getOffsetInSection and getSectionStart convert between adapter positions and sections, skipping
 * empty sections as SectionedAdapter does by default.
 */
package com.jalvovia.metromanhk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned list of strings. The view type picks the item layout:
 * 1 default, 2 subtitle, 3 detail.
 */
public class SectionListAdapter extends SectionedAdapter<SectionListAdapter.ItemViewHolder> {

    /**
     * createItemViewHolder and bindItem both switch on this value, so they must handle the same
     * codes.
     */
    private int viewType;

    /**
     * Index i of all three lists belongs to section i. Within a section, items and details stay
     * the same length because addItem appends to both.
     */
    private List<String> titles;
    private List<List<String>> items;
    private List<List<String>> details;

    public SectionListAdapter(int viewType) {
        this.viewType = viewType;
        this.titles = new ArrayList<>();
        this.items = new ArrayList<>();
        this.details = new ArrayList<>();
    }

    @Override
    public int getSectionCount() {
        return this.titles.size();
    }

    @Override
    public int getSectionSize(int i) {
        return this.items.get(i).size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // i is the type from SectionedAdapter.getItemViewType: -2 for headers and, by default, -1
        // for items.
        return createItemViewHolder(viewGroup, i);
    }

    /**
     * position here is the section index that SectionedAdapter passes, not an adapter position.
     */
    @Override
    public void bindSectionHeader(ItemViewHolder viewHolder, int position) {
        ((SectionViewHolder)viewHolder).textView.setText(this.titles.get(position));
    }

    @Override
    public void bindItem(ItemViewHolder viewHolder, int section, int offset, int position) {
        // The casts rely on createItemViewHolder having chosen holders by the same viewType field.
        // position, the item's index across sections, is not used.
        if (viewType == 1) {
            ((DefaultViewHolder)viewHolder).textView.setText(this.items.get(section).get(offset));
        } else if (viewType == 2) {
            ((SubtitleViewHolder)viewHolder).titleView.setText(this.items.get(section).get(offset));
            ((SubtitleViewHolder)viewHolder).subtitleView.setText(this.details.get(section).get(offset));
        } else if (viewType == 3) {
            ((DetailViewHolder)viewHolder).titleView.setText(this.items.get(section).get(offset));
            ((DetailViewHolder)viewHolder).subtitleView.setText(this.details.get(section).get(offset));
        }
    }

    public void addSection(String title)
    {
        this.titles.add(title);
        this.items.add(new ArrayList<>());
        this.details.add(new ArrayList<>());
    }

    /**
     * Appends to the last section, so addSection must come first; with no section, items.get(-1)
     * throws IndexOutOfBoundsException. items.size() works for both lists because addSection grows
     * all three together.
     */
    public void addItem(String item, String detail)
    {
        this.items.get(this.items.size() - 1).add(item);
        this.details.get(this.items.size() - 1).add(detail);
    }

    public void addItem(String item)
    {
        // The empty detail keeps details parallel to items; subtitle and detail layouts then show
        // an empty second line.
        this.addItem(item, "");
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int type) {
        ItemViewHolder holder = null;
        // Headers are recognised by -2, the default getSectionViewType. Item layouts follow the
        // viewType field, not the type argument.
        if (type == -2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_section, parent, false);
            holder = new SectionViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_default, parent, false);
            holder = new DefaultViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subtitle, parent, false);
            holder = new SubtitleViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_detail, parent, false);
            holder = new DetailViewHolder(view);
        }
        return holder;
    }

    /**
     * Counts one header for every non-empty section: SectionedAdapter hides empty ones. With sizes
     * 2 and 3, position 5 gives section 1. A header position such as 3 also gives section 1, with
     * offset -1 from getOffsetInSection. Past the end, items.get throws.
     */
    public int getSectionForPosition(int position)
    {
        int section = 0;
        while (true) {
            position--; // section header
            List<String> list = this.items.get(section);
            if (list.isEmpty()) {
                position++; // hidden: no header row
            }
            if (position < list.size()) {
                return section;
            }
            position -= list.size();
            section++;
        }
    }

    /**
     * Same walk as getSectionForPosition, but returns the offset: with sizes 2 and 3, position 5
     * gives 1 and position 4 gives 0.
     */
    public int getOffsetInSection(int position)
    {
        int section = 0;
        while (true) {
            position--; // section header
            List<String> list = this.items.get(section);
            if (list.isEmpty()) {
                position++; // hidden: no header row
            }
            if (position < list.size()) {
                return position;
            }
            position -= list.size();
            section++;
        }
    }

    /**
     * Returns the header position of section: with sizes 2 and 3, section 1 starts at 3. Empty
     * sections before it take no rows.
     */
    public int getSectionStart(int section)
    {
        int i;
        int position = 0;
        for (i = 0; i < section; i++) {
            if (getSectionSize(i) > 0) {
                position += getSectionSize(i) + 1;
            }
        }
        return position;
    }

    /**
     * Common base, so one holder type parameter covers the header holder and every item holder;
     * bind methods tell them apart by casting.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View view) {
            super(view);
        }
    }

    private class SectionViewHolder extends SectionListAdapter.ItemViewHolder {
        TextView textView;

        SectionViewHolder(View view) {
            super(view);
            // The cast requires list_item_section's root view to be a TextView.
            textView = (TextView) view;
        }
    }

    private class DefaultViewHolder extends SectionListAdapter.ItemViewHolder {
        TextView textView;

        DefaultViewHolder(View view) {
            super(view);
            // The cast requires list_item_default's root view to be a TextView.
            textView = (TextView) view;
        }
    }

    private class SubtitleViewHolder extends SectionListAdapter.ItemViewHolder {
        TextView titleView;
        TextView subtitleView;

        SubtitleViewHolder(View view) {
            super(view);
            // list_item_subtitle must contain the platform text1 and text2 ids.
            titleView = view.findViewById(android.R.id.text1);
            subtitleView = view.findViewById(android.R.id.text2);
        }
    }

    private class DetailViewHolder extends SectionListAdapter.ItemViewHolder {
        TextView titleView;
        TextView subtitleView;

        DetailViewHolder(View view) {
            super(view);
            // list_item_detail must contain the platform text1 and text2 ids.
            titleView = view.findViewById(android.R.id.text1);
            subtitleView = view.findViewById(android.R.id.text2);
        }
    }
}
