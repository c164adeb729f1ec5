package pt.beware.buscore.utils;

import android.content.Context;

import pt.beware.buscore.R;

public class CalendarUtils {

    /**
     * The full name of a Calendar.DAY_OF_WEEK value (Calendar.SUNDAY is 1).
     */
    public static String getCompleteWeekday(Context context, int dayOfWeek) {
        return context.getResources().getStringArray(R.array.weekdays)[dayOfWeek - 1];
    }

    /**
     * The full name of a Calendar.MONTH value (Calendar.JANUARY is 0).
     */
    public static String getCompleteMonth(Context context, int month) {
        return context.getResources().getStringArray(R.array.months)[month];
    }
}
