package com.dorsara.assistlib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPreferencesCompatTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesEachTypeAndGivesDefaultsForMissingKeys() {
        SharedPreferencesCompat.newBuilder(context).put("DEVICE_ID", "abc").put("diff", 30L).put("count", 2).apply();

        assertEquals("abc", SharedPreferencesCompat.get(context, "DEVICE_ID", ""));
        assertEquals(30L, SharedPreferencesCompat.getLong(context, "diff", 0));
        assertEquals(2, SharedPreferencesCompat.getInt(context, "count", 0));
        assertEquals("none", SharedPreferencesCompat.get(context, "missing", "none"));
        assertEquals(7, SharedPreferencesCompat.getInt(context, "missing", 7));
    }

    @Test
    public void nullRemovesAndClearEmpties() {
        SharedPreferencesCompat.newBuilder(context).put("a", "1").put("b", "2").apply();
        SharedPreferencesCompat.newBuilder(context).put("a", null).apply();
        assertFalse(SharedPreferencesCompat.contains(context, "a"));
        assertTrue(SharedPreferencesCompat.contains(context, "b"));

        SharedPreferencesCompat.clear(context);
        assertFalse(SharedPreferencesCompat.contains(context, "b"));
    }
}
