/*
 * A horizontal bar of equally wide tabs: addItem numbers each tab by the order it was added and
 * wires its click to setCurrentItem, which moves the selected state between tabs and reports the
 * change to one listener.
 */
package com.jalvovia.metromanhk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of TabViews of which one is selected; a tap selects a tab.
 */
public class BottomBar extends LinearLayout {

    public interface TabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<TabView> tabs = new ArrayList<>();
    private TabSelectedListener listener;
    /**
     * Starts at 0, so a first call of setCurrentItem(0) only counts as a reselect.
     */
    private int currentPosition = 0;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(TabView tab) {
        int position = tabs.size();
        tab.setTabPosition(position);
        // The lambda keeps the position taken before the add, so the third tab added always
        // selects 2.
        tab.setOnClickListener(v -> setCurrentItem(position));
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Positions outside the added tabs throw from tabs.get; the listener hears onTabSelected
     * before onTabUnselected.
     */
    public void setCurrentItem(int position) {
        int prePosition = currentPosition;
        if (position == prePosition) {
            if (listener != null) listener.onTabReselected(position);
            return;
        }
        currentPosition = position;
        tabs.get(prePosition).setSelected(false);
        tabs.get(position).setSelected(true);
        if (listener != null) {
            listener.onTabSelected(position, prePosition);
            listener.onTabUnselected(prePosition);
        }
    }
}
