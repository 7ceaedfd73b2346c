/*
 * Builds a tab entirely in code: a borderless ripple background from the theme, and a centred
 * vertical stack of a 27 dp tinted icon over a 10 sp label. All three constructors lead into
 * initView, which keeps the Context for later colour lookups. setSelected swaps the icon tint and
 * label colour between the on and off colours, and setTabPosition selects the tab at position 0.
 */
package com.jalvovia.metromanhk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;

/**
 * Custom bottom-navigation tab that groups an icon + label with ripple feedback.
 *
 * 自訂底部導航標籤，支援 icon + label 並帶有點擊反饋效果。
 */
public class TabView extends FrameLayout {

    private ImageView iconView;
    private TextView  labelView;
    private Context   context;
    /**
     * Stays -1 until setTabPosition is called.
     */
    private int       tabPosition = -1;

    public TabView(Context context, int iconRes, CharSequence label) {
        this(context, null, iconRes, label);
    }

    public TabView(Context context, AttributeSet attrs, int iconRes, CharSequence label) {
        this(context, attrs, 0, iconRes, label);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle, int iconRes, CharSequence label) {
        super(context, attrs, defStyle);
        initView(context, iconRes, label);
    }

    private void initView(Context context, int iconRes, CharSequence label) {
        this.context = context;

        // The theme attribute is read through a TypedArray that must be recycled after use, and
        // its drawable becomes the background.
        TypedArray ta = context.obtainStyledAttributes(
                new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(ta.getDrawable(0));
        ta.recycle();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        linearParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(linearParams);
        iconView = new ImageView(context);
        // Dp values are converted to pixels for the current display density, so the icon is 27 dp
        // square and the label sits 2 dp below it.
        int iconSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 27f, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconView.setImageResource(iconRes);
        iconView.setLayoutParams(iconParams);
        // Tabs start in the off colour; only setSelected switches them.
        iconView.setColorFilter(ContextCompat.getColor(context, R.color.tab_select_off));
        layout.addView(iconView);
        labelView = new TextView(context);
        labelView.setText(label);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        labelParams.topMargin = margin;
        // setTextSize with a bare float uses scaled pixels, so 10 sp follows the user's font size
        // setting.
        labelView.setTextSize(10f);
        labelView.setTextColor(ContextCompat.getColor(context, R.color.tab_select_off));
        labelView.setLayoutParams(labelParams);
        layout.addView(labelView);
        addView(layout);
    }
    public int getTabPosition() {
        return tabPosition;
    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        iconView.setColorFilter(ContextCompat.getColor(
                context, selected ? R.color.tab_select_on : R.color.tab_select_off));
        labelView.setTextColor(ContextCompat.getColor(
                context, selected ? R.color.tab_select_on : R.color.tab_select_off));
    }
    public void setTabPosition(int position) {
        tabPosition = position;
        // Only position 0 selects itself. Setting another position never deselects, so a tab moved
        // off 0 stays selected until setSelected(false) is called.
        if (position==0) setSelected(true);
    }
}
