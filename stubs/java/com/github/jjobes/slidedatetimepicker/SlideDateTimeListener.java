// Stand-in for the SlideDateTimePicker library (com.github.jjobes:slidedatetimepicker, not served by any
// registry): what the picker tells when the user sets a date and time, or cancels.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
