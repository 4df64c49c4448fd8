package com.tormeren.lajibranch.app;

import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {
    @Test
    public void manifestStartsTheApplication() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CustomApplication.Companion.getAppContext());
    }
}
