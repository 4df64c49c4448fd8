package com.tormeren.lajibranch.base;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ChangeObserverTest {
    @Test
    public void dropsNullValues() {
        List<String> seen = new ArrayList<>();
        MutableLiveData<String> data = new MutableLiveData<>();
        data.observeForever(new ChangeObserver<String>(value -> {
            seen.add(value);
            return Unit.INSTANCE;
        }));
        // A null value must never reach the callback; only the later "021" is recorded.
        data.setValue(null);
        data.setValue("021");
        assertEquals(List.of("021"), seen);
    }
}
