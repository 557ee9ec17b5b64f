// Stand-in for SublimePicker's recurrence picker (com.appeaser.sublimepickerlibrary, not served by any
// registry here): only its RecurrenceOption, which the picker hands back; recurrence is not offered.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {
    public enum RecurrenceOption {DOES_NOT_REPEAT}
}
