/*
 * A plain holder that TimePickerView's submit button fills directly from the year, month and day
 * wheel values.
 */
package com.renrilia.autocharge.models;

/**
 * 时间选择结果。month 为 1-12，0 表示全年；day 为 0 表示全月。
 */
public class TimeResult {
    public int year;
    public int month;
    public int day;

    public TimeResult(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
