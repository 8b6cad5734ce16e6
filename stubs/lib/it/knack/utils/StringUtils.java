package it.knack.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Stand-in for it.knack's string helpers used for display.
 */
public class StringUtils
{
    /**
     * First letter in upper case, the rest as given; null stays null.
     */
    public static String capitalize(String text)
    {
        if (text == null || text.isEmpty())
            return text;

        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The date (without time) in the device's locale; "" for null.
     */
    public static String formatDateToLocal(Date date)
    {
        if (date == null)
            return "";

        return DateFormat.getDateInstance().format(date);
    }
}
