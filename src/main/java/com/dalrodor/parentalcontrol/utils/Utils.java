package com.dalrodor.parentalcontrol.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * "2017-03-04 18:05:00" gives "Today 06:05 PM", "Yesterday 06:05 PM" or "04 Mar 2017 06:05 PM".
     */
    public static String formatToYesterdayOrToday(String date) throws ParseException {
        Date dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateTime);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String time = new SimpleDateFormat("hh:mm a").format(dateTime);

        if (isSameDay(calendar, today)) {
            return "Today " + time;
        } else if (isSameDay(calendar, yesterday)) {
            return "Yesterday " + time;
        }
        return new SimpleDateFormat("dd MMM yyyy ").format(dateTime) + time;
    }

    private static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static List<String> CommaStringToList(String value, String delimiter) {
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.split(delimiter)));
    }

    /**
     * Joins the first size entries with commas, e.g. [a, b, c] and 2 give "a,b".
     */
    public static String ListToCommaValues(List<String> list, int size) {
        return TextUtils.join(",", list.subList(0, size));
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
