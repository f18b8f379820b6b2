package com.elvitro.tabbedoutsdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elvitro.tabbedoutsdk.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A class with some utility functions for manipulating / formatting dates
 */
public class DateUtils {
    /**
     * Patterns for SimpleDateFormat; parsing and formatting both use the default locale and time
     * zone unless a caller changes them.
     */
    public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_FULL = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Single-letter fields accept one or two digits when parsing, and the trailing 'Z' is a
     * literal letter, not a zone offset.
     */
    public static final String DATE_FORMAT_TAB_ACTION = "yyyy-MM-d'T'H:m:s.SSS'Z'";
    public static final String DATE_FORMAT_TAB_HISTORY = "MM/dd/yyyy h:mm a";
    public static final String DATE_FORMAT_STANDARD = "y-M-d'T'H:m:s";
    /**
     * The doubled quote prints a literal apostrophe, so a date in March 2015 formats as "Mar '15".
     */
    public static final String DATE_FORMAT_MEMBER_SINCE = "MMM ''yy";
    public static final String DATE_FORMAT_DATE_ONLY = "MMMM d, yyyy";
    public static final String DATE_FORMAT_TIME_ONLY = "h:mm a";


    /** Take the date integers and return a formatted date ("MMMM d, yyyy")
     *
     * @param year - full four-digit year
     * @param month - month (with zero-indexing i.e. Jan = 0, Feb = 1)
     * @param dayOfMonth - day of month
     * @return formatted date in format "MMMM d, yyyy"
     */
    public static String getFormattedDateWithDateOnly(int year, int month, int dayOfMonth) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_DATE_ONLY);
        return getFormattedDateWithFormat(year, month, dayOfMonth, formatter);
    }
    public static String getFormattedDate(int year, int month, int dayOfMonth) {
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_DEFAULT);
        return getFormattedDateWithFormat(year, month, dayOfMonth, formatter);
    }

    /**
     * Month is zero-based and year is the full year; the time of day is kept from the current
     * clock. With the default pattern, (2015, 0, 31) gives "2015-01-31".
     */
    public static String getFormattedDateWithFormat(int year, int month, int dayOfMonth, DateFormat formatter) {
        Date workDate = new Date();
        // Start from the first day so that changing month/year cannot roll over
        workDate.setDate(1);
        workDate.setMonth(month);
        // Date stores years as an offset from 1900.
        workDate.setYear(year-1900);
        // The day is set last so it is applied against the final month. Date normalizes
        // out-of-range days, so (2015, 1, 30) becomes March 2.
        workDate.setDate(dayOfMonth);

        return formatter.format(workDate);
    }

    /**
     * Parses the date from a string to find the year, given the date is in the format
     * y-M-d where 'y' could be one to four characters in length.
     */
    public static int getYearFromDateFormatted(String dateFormatted) {
        // Returns 0 when the input is null, has no dash or is not numeric; the error is only
        // logged. "2015-3-7" gives 2015.
        int year = 0;
        try {
            int index = dateFormatted.indexOf("-");
            String yearString = dateFormatted.substring(0, index);
            year = Integer.parseInt(yearString);
        } catch (NullPointerException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (IndexOutOfBoundsException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        return year;
    }

    /**
     * Parses the date from a string to find the month, given the date is in the format
     * y-M-d where 'M' could be one or two characters in length.
     */
    public static int getMonthFromDateFormatted(String dateFormatted) {
        // Returns 0 on failure, the same value as January. "2015-3-7" gives 2.
        int month = 0;
        try {
            int index1 = dateFormatted.indexOf("-");
            // The search starts after the first dash so that the second dash is found.
            int index2 = dateFormatted.indexOf("-", index1+1);
            String monthString = dateFormatted.substring(index1 + 1, index2);
            month = Integer.parseInt(monthString) - 1;    // DatePickerDialog uses zero-indexed months
        } catch (NullPointerException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (IndexOutOfBoundsException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        return month;
    }

    /**
     * Parses the date from a string to find the day, given the date is in the format
     * y-M-d where 'd' could be one or two characters in length.
     */
    public static int getDayFromDateFormatted(String dateFormatted) {
        // Returns 0 on failure. With no dash the index is -1, so the whole string is parsed.
        // "2015-3-7" gives 7.
        int day = 0;
        try {
            int index = dateFormatted.lastIndexOf("-");
            String dayString = dateFormatted.substring(index + 1);
            day = Integer.parseInt(dayString);
        } catch (NullPointerException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (IndexOutOfBoundsException e) {
            SdkLog.e(Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            SdkLog.e(Log.getStackTraceString(e));
        }
        return day;
    }

    /**
     * A null date gives null rather than an exception.
     */
    public static String getFormattedDate(Date date, String format) {
        String formatted = null;
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            formatted = dateFormat.format(date);
        }
        return formatted;
    }

    /** Parse the timestamp from the given string (in the format "y-M-d'T'H:m:s")
     *
     * @param dateStamp - the string containing the timestamp
     * @param format - the output format (date only, time only or member since)
     * @return the formatted date
     */
    public static String getFormattedDateFromDateStamp(String dateStamp, String format) {
        String formatted = null;

        // Try parsing the date stamp. If parsing fails or date stamp is null,
        // return null.
        if (!TextUtils.isEmpty(dateStamp)) {
            // Only the three display formats are accepted. An empty or null stamp returns null
            // before the format is checked.
            if (!format.equals(DATE_FORMAT_DATE_ONLY) &&
                !format.equals(DATE_FORMAT_TIME_ONLY) &&
                !format.equals(DATE_FORMAT_MEMBER_SINCE)) {
                throw new IllegalArgumentException("Invalid date format");
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STANDARD);

            try {
                Date date = dateFormat.parse(dateStamp);

                // Get the default time zone's offset for the specified date, add it to the time,
                // which gives us the local time. Now create the date from that local time and format it properly.
                TimeZone timeZone = TimeZone.getDefault();
                long dateEpoch = date.getTime();
                int offset = timeZone.getOffset(dateEpoch);
                long newDateEpoch = dateEpoch + offset;
                Date newDate = new Date(newDateEpoch);

                // Now format to the specified format
                dateFormat.applyPattern(format);
                formatted = dateFormat.format(newDate);
            } catch (ParseException | NullPointerException e) {
                // Parsing failed for some reason. Return null.
            }
        }

        return formatted;
    }

    public static String getMemberSinceString(Context context, String memberSinceDate) {
        String memberSince;
        // A null result covers both an empty stamp and one that failed to parse.
        memberSince = getFormattedDateFromDateStamp(memberSinceDate, DateUtils.DATE_FORMAT_MEMBER_SINCE);
        if (!TextUtils.isEmpty(memberSinceDate) && !TextUtils.isEmpty(memberSince)) {
            // Two spaces separate the label from the formatted date.
            memberSince = context.getString(R.string.member_since) + "  " + memberSince;
        } else {
            memberSince = context.getString(R.string.tosdk_welcome);
        }
        return memberSince;
    }

    public static String getCurrentTimeAsTimeStamp() {
        // Local time with a numeric zone offset, for example "2015-03-07T14:05:09-0600".
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_FULL);
        return df.format(new Date());
    }

}
