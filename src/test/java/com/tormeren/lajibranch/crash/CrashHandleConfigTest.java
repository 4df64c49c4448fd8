package com.tormeren.lajibranch.crash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandleConfigTest {

    @Test
    public void theSettingIsFalseUntilWrittenAndReadAfresh() {
        assertFalse(CrashHandleConfig.INSTANCE.isInitInOtherProcess());
        RuntimeEnvironment.getApplication().getSharedPreferences("crash_handle", Context.MODE_PRIVATE)
                .edit().putBoolean("initInOtherProcess", true).commit();
        // The second read sees the new value, so the setting is read from preferences on each
        // call, not held from the first.
        assertTrue(CrashHandleConfig.INSTANCE.isInitInOtherProcess());
    }
}
