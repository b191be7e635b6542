/*
 * Formats chart axis values, taken as whole days since the Unix epoch, into year/month/day text in
 * GMT, reusing one Calendar and one Date on each call.
 */
package com.garmevo.pedometerplus.util;

import android.text.format.DateUtils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateValueFormatter implements IAxisValueFormatter {

    Calendar calendar = Calendar.getInstance();
    Date date = new Date();

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // value es un número de días desde la época
        date.setTime((long) value * DateUtils.DAY_IN_MILLIS);
        calendar.setTime(date);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The fraction is dropped before scaling, so 1.9 gives 86,400,000 ms, shown as 1970/01/02;
        // the 0-based month gets 1 added, and values below 10 are padded with a zero.
        return "" + calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1 < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1) : calendar.get(Calendar.MONTH) + 1) + "/" + (calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));
    }
}
