/*
 * Turns a timestamp string into a relative label for list items, or into a full date once the
 * timestamp is two days old.
 */
package com.quanovo.app.makevoice.display;

import android.content.Context;
import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeFormatter {
    public static String sourceDatePattern = "EEE MMM dd HH:mm:ss ZZZ yyyy";

    /**
     * Parses the string with the given pattern in English, and an unparsable string is logged and
     * returns "". Elapsed minutes are truncated. Under 5 gives just now, under 60 gives minutes,
     * and under 1440 gives whole hours, so 150 minutes gives 2. Under 2880 gives yesterday;
     * anything older is reformatted as a date in the device's time zone. A future time gives
     * negative minutes and therefore just now.
     */
    public static String formatCreatedAt(String created_at, String pattern) {
        String createdAt = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        GregorianCalendar calendar = new GregorianCalendar();
        Date createdTime;
        try {
            createdTime = dateFormat.parse(created_at);
        }
        catch (ParseException e) {
            Log.e("TimeParser", "parse date string exception: " + e.toString());
            return createdAt;
        }
        calendar.setTime(createdTime);
        Calendar now = Calendar.getInstance();
        long timeInSec = (now.getTimeInMillis() - calendar.getTimeInMillis())/1000;
        long timeInMin = timeInSec/60;
        Context context = Application.getInstance();

        if (timeInMin < 5) {
            createdAt = context.getString(R.string.item_created_at_just_now);
        }
        else if (timeInMin < 60) {
            createdAt = String.format(context.getString(R.string.item_created_at_minutes), timeInMin);
        }
        else if (timeInMin < 60*24) {
            createdAt = String.format(context.getString(R.string.item_created_at_hours), timeInMin/60);
        }
        else if (timeInMin < 60*24*2) {
            createdAt = context.getString(R.string.item_created_at_yesterday);
        }
        else {
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            createdAt = dateFormat.format(createdTime);
        }
        return createdAt;
    }
}
