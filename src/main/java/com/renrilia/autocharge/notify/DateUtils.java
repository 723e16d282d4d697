/*
 * Formats a Date as text with a SimpleDateFormat pattern built fresh on every call.
 */
package com.renrilia.autocharge.notify;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils
{
    public static String formatDate(Date date, String format)
    {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return fmt.format(date);
    }
}
