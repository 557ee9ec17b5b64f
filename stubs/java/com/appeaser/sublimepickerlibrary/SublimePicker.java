// Stand-in for SublimePicker (com.appeaser.sublimepickerlibrary, not served by any registry here):
// a date and time picker built from android DatePicker and TimePicker (24-hour).
// API (as views.SublimePickerFragment hosts it):
//   new SublimePicker(context); picker.initializePicker(SublimeOptions options, SublimeListenerAdapter l)
//   - shows the pickers that options.getDisplayOptions() activates (ACTIVATE_DATE_PICKER,
//     ACTIVATE_TIME_PICKER), first the one options.getPickerToShow() names; a button switches
//     between the two when both are active.
//   - "确定" calls l.onDateTimeRecurrenceSet(picker, new SelectedDate(chosen day), hourOfDay 0-23,
//     minute, RecurrenceOption.DOES_NOT_REPEAT, null); "取消" calls l.onCancelled().
package com.appeaser.sublimepickerlibrary;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import java.util.Calendar;

/**
 * Builds its screen from the platform DatePicker and TimePicker and three plain buttons, and
 * offers no date range or recurrence, unlike SublimePicker's own picker. With the date flag clear,
 * or with both flags clear, it shows the time picker alone.
 */
public class SublimePicker extends LinearLayout {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final Button switchButton, cancelButton, okButton;
    private SublimeListenerAdapter listener;

    public SublimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
        LinearLayout buttons = new LinearLayout(context);
        switchButton = new Button(context);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        okButton = new Button(context);
        okButton.setText("确定");
        for (Button b : new Button[]{switchButton, cancelButton, okButton}) {
            buttons.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(buttons);
        switchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(datePicker.getVisibility() != VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCancelled();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                listener.onDateTimeRecurrenceSet(SublimePicker.this, new SelectedDate(day), timePicker.getHour(),
                        timePicker.getMinute(), SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT, null);
            }
        });
    }

    public void initializePicker(SublimeOptions options, SublimeListenerAdapter listener) {
        this.listener = listener;
        int display = options.getDisplayOptions();
        boolean date = (display & SublimeOptions.ACTIVATE_DATE_PICKER) != 0;
        boolean time = (display & SublimeOptions.ACTIVATE_TIME_PICKER) != 0;
        switchButton.setVisibility(date && time ? VISIBLE : GONE);
        show(date && !(time && options.getPickerToShow() == SublimeOptions.Picker.TIME_PICKER));
    }

    private void show(boolean date) {
        datePicker.setVisibility(date ? VISIBLE : GONE);
        timePicker.setVisibility(date ? GONE : VISIBLE);
        switchButton.setText(date ? "时间" : "日期");
    }
}
