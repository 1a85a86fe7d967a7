// Stand-in for the SlideDateTimePicker library (com.github.jjobes:slidedatetimepicker, not served by any
// registry): a dialog to pick a date and a time of day, between a least and a greatest date, shown as a
// fragment of the given manager. Here it is one dialog holding Android's DatePicker and TimePicker
// (the library slides between the two); "确定" hands the listener the date and time picked.
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    public static final String TAG = "tagSlideDateTimeDialogFragment";

    private final FragmentManager manager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private Date minDate;
    private Date maxDate;
    private boolean is24HourTime;

    private SlideDateTimePicker(FragmentManager manager) {
        this.manager = manager;
    }

    public void show() {
        DialogFragmentImpl dialog = new DialogFragmentImpl();
        dialog.picker = this;
        dialog.show(manager, TAG);
    }

    public static class Builder {

        private final SlideDateTimePicker picker;

        public Builder(FragmentManager manager) {
            picker = new SlideDateTimePicker(manager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date date) {
            picker.initialDate = date;
            return this;
        }

        public Builder setMinDate(Date date) {
            picker.minDate = date;
            return this;
        }

        public Builder setMaxDate(Date date) {
            picker.maxDate = date;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        public SlideDateTimePicker build() {
            if (picker.listener == null) {
                throw new NullPointerException("Attempting to bind null listener to SlideDateTimePicker");
            }
            return picker;
        }
    }

    /** The dialog: the date above, the time below. */
    public static class DialogFragmentImpl extends DialogFragment {

        SlideDateTimePicker picker;
        public DatePicker datePicker;
        public TimePicker timePicker;

        @Override
        @SuppressWarnings("deprecation")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            c.setTime(picker.initialDate != null ? picker.initialDate : new Date());
            LinearLayout root = new LinearLayout(getActivity());
            root.setOrientation(LinearLayout.VERTICAL);
            datePicker = new DatePicker(getActivity());
            if (picker.minDate != null) {
                datePicker.setMinDate(picker.minDate.getTime() - 1000);
            }
            if (picker.maxDate != null) {
                datePicker.setMaxDate(picker.maxDate.getTime());
            }
            datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            timePicker = new TimePicker(getActivity());
            // Unless setIs24HourTime is called, this shows 12-hour time, whereas the library then
            // follows the device's clock setting.
            timePicker.setIs24HourView(picker.is24HourTime);
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
            root.addView(datePicker);
            root.addView(timePicker);
            // The button labels are fixed strings here, where the library takes its OK and Cancel
            // labels from its resources.
            return new AlertDialog.Builder(getActivity()).setView(root)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar picked = Calendar.getInstance();
                            picked.clear();
                            picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                            picker.listener.onDateTimeSet(picked.getTime());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this button reports a cancel; closing the dialog by back or an
                            // outside touch tells the listener nothing, unlike the library, which
                            // reports that too.
                            picker.listener.onDateTimeCancel();
                        }
                    }).create();
        }
    }
}
