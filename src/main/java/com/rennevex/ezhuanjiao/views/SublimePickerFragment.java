/*
 * Dialog fragment whose whole content is a SublimePicker built from the parcelable options in its
 * arguments. The picker's cancel and set events go to the Callback from setCallback, and the
 * dialog then dismisses itself. setCallback must be called before the user can act, because both
 * handlers call mCallback without checking it.
 */
package com.rennevex.ezhuanjiao.views;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appeaser.sublimepickerlibrary.SublimePicker;
import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.appeaser.sublimepickerlibrary.helpers.SublimeListenerAdapter;
import com.appeaser.sublimepickerlibrary.helpers.SublimeOptions;
import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/**
 * 日期时间选择对话框：按参数 "SUBLIME_OPTIONS" 打开 SublimePicker，选定或取消后回调并关闭
 */
public class SublimePickerFragment extends DialogFragment {

    public interface Callback {
        void onCancelled();

        void onDateTimeRecurrenceSet(SelectedDate selectedDate, int hourOfDay, int minute,
                                     SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule);
    }

    private Callback mCallback;

    /**
     * Held as a plain field, so it is lost if the fragment is recreated and must be set again.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SublimePicker picker = new SublimePicker(getActivity());
        // Arguments must hold SublimeOptions under this key; the picker is set up from them on
        // every view creation.
        SublimeOptions options = getArguments().getParcelable("SUBLIME_OPTIONS");
        picker.initializePicker(options, new SublimeListenerAdapter() {
            @Override
            public void onCancelled() {
                mCallback.onCancelled();
                dismiss();
            }

            @Override
            public void onDateTimeRecurrenceSet(SublimePicker sublimeMaterialPicker, SelectedDate selectedDate, int hourOfDay, int minute,
                                                SublimeRecurrencePicker.RecurrenceOption recurrenceOption, String recurrenceRule) {
                // Only the picker-independent values are forwarded; the SublimePicker argument is
                // dropped.
                mCallback.onDateTimeRecurrenceSet(selectedDate, hourOfDay, minute, recurrenceOption, recurrenceRule);
                dismiss();
            }
        });
        return picker;
    }
}
