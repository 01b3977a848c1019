/*
 * Parses strings in the "yyyy-MM-dd hh:mm:ss" pattern, then either reformats them as
 * month/day/year or compares their month with the current month. Both public methods use the
 * shared static formatter and reset the static Calendar on entry. Parse failures are swallowed, so
 * displayDate returns its input unchanged and isBefore returns false.
 */
package com.teltelin.client.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Date utilities.
 */
public final class MDateUtils {
    private static Calendar cal;

    @SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat standardFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    /**
     * Throwing here stops instantiation even through reflection.
     */
    private MDateUtils() {
        throw new AssertionError("Instantiating error.");
    }

    /**
     * For example, "2015-03-07 10:00:00" becomes "3/7/2015", and an unparseable string comes back
     * as it was.
     */
    public static String displayDate(String isoDateString) {
        cal = Calendar.getInstance();

        try {
            Date date = standardFormat.parse(isoDateString);
            cal.setTime(date);

            // Calendar months are zero-based, hence the +1.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int year = cal.get(Calendar.YEAR);

            isoDateString = displayFormat(month, day, year);

        }
        catch (ParseException pe) {
        }
        return isoDateString;
    }

    // true when the given date falls in a month before today's month
    public static boolean isBefore(String isoDateString) {
        cal = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd/yyyy");
        boolean result = false;
        Date todayDay = new Date();
        cal.setTime(todayDay);
        int smonth = cal.get(Calendar.MONTH) + 1;
        @SuppressWarnings("unused")
		int sday = cal.get(Calendar.DAY_OF_MONTH);
        int syear = cal.get(Calendar.YEAR);
        String todayDayString = dayFormat.format(todayDay);

        try
        {

            Date date = standardFormat.parse(isoDateString);
            cal.setTime(date);

            int cmonth = cal.get(Calendar.MONTH) + 1;
            int cday = cal.get(Calendar.DAY_OF_MONTH);
            int cyear = cal.get(Calendar.YEAR);
            String cString = displayFormat(cmonth, cday, cyear);

            Date compareDate = dayFormat.parse(cString);
            Date todayDate = dayFormat.parse(todayDayString);

            if (compareDate.equals(todayDate)) {

            } else {

            }

            long diff = todayDate.getTime() - compareDate.getTime();

            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

            // Only year and month decide the result and the day is ignored. With today in March
            // 2015, 2015-02-28 gives true, 2014-12-31 gives true and 2015-03-01 gives false.
            if (syear > cyear || (syear == cyear && smonth > cmonth)) {
                result = true;
            } else {
                result = false;
            }

        }
        catch (ParseException pe) {
        	
        }
        return result;
    }

    private static String displayFormat(int month, int day, int year) {
        // No zero padding is added, so month 3, day 7 gives "3/7/2015".
        return String.format("%d/%d/%d", month, day, year);
    }

}
