/*
 * Provides millisecond constants for common spans and turns second or millisecond counts into
 * clock-style or unit-labelled strings.
 */
package com.dorlaria.utils;

import android.content.Context;

import com.dorlaria.R;

public class TimeUtils {
    /**
     * Serves as both seconds per minute and minutes per hour below.
     */
    public final static int TIME_MSEC_60 = 60;
    public static final long ONE_SECOND_MILLIS = 1000;
    public static final long ONE_MINUTE_MILLIS = 60 * ONE_SECOND_MILLIS;
    public static final long HALF_HOUR_MILLIS = 30 * 60 * ONE_SECOND_MILLIS;
    public static final long ONE_HOUR_MILLIS = 60 * 60 * ONE_SECOND_MILLIS;
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * ONE_SECOND_MILLIS;
    public static final long ONE_WEEK_MILLIS = 24 * 7 * 60 * 60 * ONE_SECOND_MILLIS;
    public static final long HALF_MONTH_MILLIS = 15 * 24 * 60 * 60 * ONE_SECOND_MILLIS;
    public static final long ONE_MONTH_MILLIS = 30 * 24 * 60 * 60 * ONE_SECOND_MILLIS;
    /**
     * The int product 31,536,000 fits in an int, and multiplying by the long ONE_SECOND_MILLIS
     * makes 31,536,000,000 a long, so nothing overflows. Month and year are fixed at 30 and 365
     * days.
     */
    public static final long ONE_YEAR_MILLIS = 365 * 24 * 60 * 60 * ONE_SECOND_MILLIS;

    public static String formatTimeStringWithUnit(long secondSum, Context context) {
        // For 3725 seconds this gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, each followed by
        // its localized unit string. Under an hour the hour part is left out, and the numbers are
        // not zero-padded.
        long hours= secondSum/(TIME_MSEC_60*TIME_MSEC_60);
        long minutes= secondSum/TIME_MSEC_60%TIME_MSEC_60;
        long seconds= secondSum%TIME_MSEC_60;
        String recordingTime=null;
        if(hours > 0){
            recordingTime = hours+context.getResources().getString(R.string.unit_hour)+minutes+context.getResources().getString(R.string.unit_minute)+seconds+context.getResources().getString(R.string.unit_second);
        }else{
            recordingTime= minutes+context.getResources().getString(R.string.unit_minute)+seconds+context.getResources().getString(R.string.unit_second);
        }
        return recordingTime;
    }

    public static String formatTimeString(long timeMillis, boolean withHundredths) {
        // For 3,723,450 ms this gives 1 h, 2 min, 3 s and 45 hundredths, so "01:02:03:45". Hours
        // do not wrap at 24.
        long hours = timeMillis / ONE_HOUR_MILLIS;
        long minutes = (timeMillis / ONE_MINUTE_MILLIS) % 60;
        long seconds = (timeMillis / ONE_SECOND_MILLIS) % 60;
        long hundredths = (timeMillis % ONE_SECOND_MILLIS) / 10;
        String str;
        if (hours > 0) {
            if (withHundredths)
                str = String.format("%02d:%02d:%02d:%02d", hours, minutes, seconds, hundredths);
            else
                str = String.format("%02d:%02d:%02d", hours, minutes, seconds);

        } else {
            // Below an hour the hour field is dropped, so with hundredths the three fields are
            // minutes, seconds and hundredths.
            if (withHundredths)
                str = String.format("%02d:%02d:%02d", minutes, seconds, hundredths);
            else
                str = String.format("%02d:%02d", minutes, seconds);
        }
        return str;
    }

    public static String getFormatTimeMillisString(long millis) {
        // Returns only the hundredths of the current second: 1234 ms gives "23" and 1005 ms gives
        // "00".
        long hundredths = (millis % ONE_SECOND_MILLIS) / 10;
        StringBuilder sb = new StringBuilder();
        // pad to two digits
        if (hundredths < 10) sb.append("0");
        sb.append(hundredths);
        return sb.toString();
    }
}
