package com.dratetia.support.clwebview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitPickerDialogTest {

    @Test
    public void aTimeOutOfRangeSnapsBackToTheLastOneInRange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens at 10:30 and allows only 9:00 to 18:00, set below.
        TimeLimitPickerDialog dialog = new TimeLimitPickerDialog(activity, null, 10, 30, true);
        dialog.setMinTime(9, 0);
        dialog.setMaxTime(18, 0);
        dialog.show();
        // The picker uses the platform's own "timePicker" id, so it is looked up by name.
        TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));

        // before any time in range was picked, back to the one it opened with
        picker.setHour(20);
        assertEquals("10:30", picker.getHour() + ":" + picker.getMinute());
        picker.setHour(17);
        picker.setMinute(45);
        // Hour 18 with minute 45 makes 18:45, past the 18:00 limit.
        picker.setHour(18);
        assertEquals("17:45", picker.getHour() + ":" + picker.getMinute());
        // 8:45 is before 9:00, so it goes back to the last time in range.
        picker.setHour(8);
        assertEquals("17:45", picker.getHour() + ":" + picker.getMinute());
    }
}
