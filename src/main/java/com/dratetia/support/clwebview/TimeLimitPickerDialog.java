/*
 * Time picker that refuses times outside an optional minimum and maximum by snapping back to the
 * last accepted time.
 */
package com.dratetia.support.clwebview;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

class TimeLimitPickerDialog extends TimePickerDialog {

    private int minHour = -1;
    private int minMinute = -1;

    /**
     * With these defaults every hour from 0 to 23 passes both checks, so limits only take effect
     * after setMinTime or setMaxTime.
     */
    private int maxHour = 25;
    private int maxMinute = 25;

    /**
     * Last accepted time, seeded from the constructor's starting value.
     */
    private int selectedHour = 0;
    private int selectedMinute = 0;

    private Context context;

    public TimeLimitPickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
        this.context = context;
        selectedHour = hourOfDay;
        selectedMinute = minute;
    }

    public void setMinTime(int hour, int minute) {
        minHour = hour;
        minMinute = minute;
    }

    public void setMaxTime(int hour, int minute) {
        maxHour = hour;
        maxMinute = minute;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // 参数判断
        boolean isValid = true;
        if (hourOfDay < minHour) {
            isValid = false;
        } else if (hourOfDay == minHour && minute < minMinute) {
            isValid = false;
        }

        if (hourOfDay > maxHour) {
            isValid = false;
        } else if (hourOfDay == maxHour && minute > maxMinute) {
            isValid = false;
        }

        if (isValid) {
            // 合法参数
            selectedHour = hourOfDay;
            selectedMinute = minute;
        }

        // Example: with a minimum of 9:30 and 10:00 last accepted, moving to 9:15 fails the
        // minimum check and the picker is reset to 10:00.
        updateTime(selectedHour, selectedMinute);
    }
}
