/*
 * Builds a bottom-anchored dialog in code, with a cancel, title and submit bar above three
 * NumberPickers for year, month and day. Builder collects texts, sizes, colours, the year range
 * and flags, and build creates the whole dialog immediately. Changes to year or month rebuild the
 * day wheel through updateDays. The submit button packs the three wheel values into a TimeResult
 * for the listener. The wheels start on today's date through setDate.
 */
package com.renrilia.autocharge.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renrilia.autocharge.models.TimeResult;

import java.util.Calendar;

/**
 * 时间选择器：底部对话框，年、月、日三个滚轮。月可选"全年"（0），日可选"全月"（0）。
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(TimeResult time, View v);
    }

    /**
     * The builder is kept by reference: setValues and label read it again on every day-wheel
     * rebuild, so Builder setters called after build affect those rebuilds.
     */
    private final Builder builder;
    private Dialog dialog;
    /**
     * Each picker's value is the number itself, not an index: the year wheel holds the calendar
     * year, the month wheel 0 to 12, and the day wheel 0 to the month's length.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    private TimePickerView(Builder builder) {
        this.builder = builder;
        // All views are built here, so the pickers exist before setDate or show can be called.
        initDialog();
    }

    private void initDialog() {
        final Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 标题栏：取消、标题、确定
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Converted from 12 dp so the padding scales with screen density.
        int padding = dp(context, 12);
        TextView cancelView = createText(context, builder.cancelText, builder.cancelColor, builder.titleSize);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the listener is not called.
                dismiss();
            }
        });
        TextView titleView = createText(context, builder.titleText, builder.titleColor, builder.titleSize);
        titleView.setGravity(Gravity.CENTER);
        TextView submitView = createText(context, builder.submitText, builder.submitColor, builder.titleSize);
        submitView.setPadding(padding, padding, padding, padding);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read before dismiss, and the listener runs after the dialog is
                // gone, with v as the submit view. Example: month 0 and day 0 give a result for
                // the whole selected year.
                TimeResult result = new TimeResult(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                dismiss();
                if (builder.listener != null) {
                    builder.listener.onTimeSelect(result, v);
                }
            }
        });
        titleBar.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 年、月、日滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER_VERTICAL);
        Calendar now = Calendar.getInstance();
        // Example: without setRange, startYear is 0, so both bounds fall back to the current year
        // and the wheel holds a single year. An endYear below the start is raised to the start.
        int fromYear = builder.startYear > 0 ? builder.startYear : now.get(Calendar.YEAR);
        int toYear = builder.endYear >= fromYear ? builder.endYear : fromYear;
        yearPicker = createPicker(context);
        // One entry per year in the inclusive range, so a range spanning three years gives three
        // labels, counting up from fromYear.
        String[] years = new String[toYear - fromYear + 1];
        for (int i = 0; i < years.length; i++) {
            years[i] = label(String.valueOf(fromYear + i), "年");
        }
        // The wheel's minimum and maximum are the years themselves, so getValue returns the year
        // directly and setDate can set it by year.
        setValues(yearPicker, fromYear, toYear, years);
        monthPicker = createPicker(context);
        // 13 entries: index 0 is the whole-year option and 1 to 12 are the months, so the wheel
        // value equals the month number.
        String[] months = new String[13];
        months[0] = "全年";
        for (int i = 1; i <= 12; i++) {
            months[i] = label(String.valueOf(i), "月");
        }
        setValues(monthPicker, 0, 12, months);
        dayPicker = createPicker(context);
        // Shared by year and month because the day count depends on both, as with a leap-year
        // February; changing the day wheel itself triggers nothing.
        NumberPicker.OnValueChangeListener rangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(rangeListener);
        monthPicker.setOnValueChangedListener(rangeListener);
        addWheel(context, wheels, yearPicker, "年");
        addWheel(context, wheels, monthPicker, "月");
        addWheel(context, wheels, dayPicker, "日");
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity and full width make the dialog read as a bottom sheet.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This must run after all three pickers exist. The day wheel has no range until updateDays
        // runs, and setDate calls it.
        setDate(now);
    }

    /**
     * 日的范围跟随年、月：全年时只有"全月"，否则为"全月"加当月天数。
     */
    private void updateDays() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        // maxDay stays 0 for the whole-year option, which leaves the whole-month entry as the only
        // day choice.
        int maxDay = 0;
        if (month > 0) {
            Calendar calendar = Calendar.getInstance();
            // clear removes the current time fields from getInstance before the date is set.
            // Calendar months are 0-based, hence month - 1.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            // Example: a leap-year February gives 29, and April gives 30.
            maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // The old day is clamped before the range shrinks. Day 31 becomes 30 on switching to
        // April, and any day becomes 0 on switching to the whole year.
        int day = Math.min(dayPicker.getValue(), maxDay);
        String[] days = new String[maxDay + 1];
        days[0] = "全月";
        for (int i = 1; i <= maxDay; i++) {
            days[i] = label(String.valueOf(i), "日");
        }
        setValues(dayPicker, 0, maxDay, days);
        dayPicker.setValue(day);
    }

    /**
     * Moves the wheels to the given date. Setting values in code does not fire the value-change
     * listener, which is why updateDays is called here directly.
     */
    public void setDate(Calendar date) {
        yearPicker.setValue(date.get(Calendar.YEAR));
        // Calendar months are 0-based while the month wheel is 1-based, hence + 1. The day range
        // is rebuilt for the new month before the day is set.
        monthPicker.setValue(date.get(Calendar.MONTH) + 1);
        updateDays();
        dayPicker.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Checked first so that the buttons and outside callers can call dismiss when the dialog
        // is already hidden.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private NumberPicker createPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Values are chosen by scrolling only, no keyboard.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // NumberPicker's setTextSize and setTextColor exist only from API 29, so older devices
        // keep the default wheel text style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.contentSize,
                    context.getResources().getDisplayMetrics()));
            // A colour of 0 means none was set, so the default is kept; createText follows the
            // same rule.
            if (builder.textColorCenter != 0) {
                picker.setTextColor(builder.textColorCenter);
            }
        }
        return picker;
    }

    private void setValues(NumberPicker picker, int min, int max, String[] values) {
        // Displayed values are cleared first, since they must cover the new range.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // values must hold max - min + 1 entries, one per value, in order.
        picker.setDisplayedValues(values);
        // cyclic lets each wheel wrap from its last entry to its first.
        picker.setWrapSelectorWheel(builder.cyclic);
    }

    private void addWheel(Context context, LinearLayout wheels, NumberPicker picker, String unit) {
        // Weight 1 with zero width gives each wheel an equal share of the row.
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (builder.centerLabel) {
            // The unit stands beside the wheel instead of in each value.
            TextView unitView = createText(context, unit, builder.textColorCenter, builder.contentSize);
            wheels.addView(unitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private String label(String value, String unit) {
        // Example: with centerLabel true, month 3 shows "3" and a separate 月 view sits beside the
        // wheel. With it false the entry reads "3月" and no unit view is added.
        return builder.centerLabel ? value : value + unit;
    }

    private TextView createText(Context context, String text, int color, int size) {
        TextView textView = new TextView(context);
        textView.setText(text);
        if (color != 0) {
            textView.setTextColor(color);
        }
        // Sizes are applied in sp, so they follow the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return textView;
    }

    private static int dp(Context context, int value) {
        // The cast truncates, so fractional pixel results round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Collects the options, starting from the defaults below. Context and listener come through
     * the constructor, every setter returns the builder for chaining, and build must come last.
     */
    public static class Builder {
        private Context context;
        private OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private String cancelText = "取消";
        private String submitText = "确定";
        private String titleText = "";
        private int contentSize = 18;
        private int titleSize = 16;
        private boolean outSideCancelable = true;
        private boolean cyclic;
        /**
         * Colour fields left at 0 keep the platform's default text colour, because createText and
         * createPicker skip 0.
         */
        private int textColorCenter;
        private int titleColor;
        private int submitColor;
        private int cancelColor;
        /**
         * A startYear of 0 means the current year, and an endYear below the start collapses the
         * range to one year.
         */
        private int startYear;
        private int endYear;
        /**
         * Defaults to true, so units show beside the wheels rather than inside each value.
         */
        private boolean centerLabel = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * 只有年月日一种
         */
        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setRange(int startYear, int endYear) {
            this.startYear = startYear;
            this.endYear = endYear;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /**
         * Each call creates a new dialog from the builder's current settings.
         */
        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
