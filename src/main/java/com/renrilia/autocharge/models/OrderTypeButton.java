/*
 * Drives a selectable control made of a layout with name and count labels, using the held activity
 * only to look up colors. setButton fills both labels and then applies the selection state, so
 * text and highlight change in one call. setButtonCount changes only the count text and keeps the
 * current colors.
 */
package com.renrilia.autocharge.models;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilia.autocharge.R;

public class OrderTypeButton {
    public TextView name;
    public TextView count;
    public LinearLayout button;
    public Activity activity;

    public OrderTypeButton(TextView name, TextView count, LinearLayout button, Activity activity) {
        this.name = name;
        this.count = count;
        this.button = button;
        this.activity = activity;
    }

    public void setButton(String name, String count, boolean isSelected) {
        this.name.setText(name);
        this.count.setText(count);
        changeButtonState(isSelected);
    }

    /**
     * The layout's selected flag and both text colors change together, so a background selector
     * and the labels always agree.
     */
    public void changeButtonState(boolean isClick) {
        button.setSelected(isClick);
        // Selected shows the name in the main green and the count in black; unselected shows the
        // name in black and the count in color66.
        name.setTextColor(isClick ? activity.getResources().getColor(R.color.color_wtm_main_green) : activity.getResources().getColor(R.color.black));
        count.setTextColor(isClick ? activity.getResources().getColor(R.color.black) : activity.getResources().getColor(R.color.color66));
    }

    public void setButtonCount(int totalCount) {
        count.setText(String.valueOf(totalCount));
    }
}
