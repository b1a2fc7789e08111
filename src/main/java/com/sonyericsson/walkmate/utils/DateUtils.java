package com.sonyericsson.walkmate.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in local time.
 */
public class DateUtils {

    /**
     * Returns the current time
     *
     * @return The current time in ms
     */
    public static long getMillisNow() {
        return System.currentTimeMillis();
    }

    /**
     * Returns the start of today
     *
     * @return Midnight of today, local time, in ms
     */
    public static long getMillisToday() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(getMillisNow()));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /**
     * Returns today's index into the week arrays
     *
     * @return 0 for Monday to 6 for Sunday
     */
    public static int getDayOfWeekToday() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(getMillisNow()));
        // Calendar counts from SUNDAY (1) to SATURDAY (7).
        return (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /**
     * Returns the local date of an instant
     *
     * @param millis The instant in ms
     * @return Year, month (1 to 12) and day of the month
     */
    public static int[] convertMillisToDate(final long millis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(millis));
        return new int[] {calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
