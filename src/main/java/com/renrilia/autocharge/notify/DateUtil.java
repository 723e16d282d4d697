/*
 * Parses text in year-month-day hour:minute form into a Date.
 */
package com.renrilia.autocharge.notify;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static Date parseDate(String date){
        ParsePosition parsePosition=new ParsePosition(0);
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // This overload returns null instead of throwing when the text does not match; any text
        // after a valid prefix is ignored.
        return dateFormat.parse(date,parsePosition);
    }
}
