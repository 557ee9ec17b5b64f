// Stand-in for SublimePicker's SelectedDate (com.appeaser.sublimepickerlibrary, not served by any
// registry here): the day chosen in SublimePicker.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectedDate {
    private final Calendar startDate;

    public SelectedDate(Calendar date) {
        startDate = date;
    }

    public Calendar getStartDate() {
        return startDate;
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(startDate.getTime());
    }
}
