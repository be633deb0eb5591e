package com.dorsara.assistlib.multishared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiSharedPreferenceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerProvider() {
        Robolectric.setupContentProvider(MultiSpContentProvider.class, "com.dorsara.assistlib");
    }

    private MultiSharedPreference store() {
        return new MultiSharedPreference.Builder().setContext(context).build();
    }

    @Test
    public void valuesGoThroughTheProviderAndStoresStaySeparate() {
        MultiSharedPreference store = store();
        store.save("count", 3).save("name", "a");
        ContentValues other = new ContentValues();
        other.put("count", 9);
        Uri otherUri = Uri.parse("content://com.dorsara.assistlib/other/int");
        context.getContentResolver().update(otherUri, other, null, null);

        assertEquals(3, store.getInt("count", -1));
        assertEquals("a", store.getString("name"));
        assertTrue(store.containsInt("count"));
        try (Cursor cursor = context.getContentResolver().query(otherUri, new String[]{"count"}, null, null, null)) {
            assertTrue(cursor.moveToNext());
            assertEquals(9, cursor.getInt(0));
        }

        store.delete("count");
        assertEquals(-1, store.getInt("count", -1));
    }

    @Test
    public void missingKeysGiveTheDefault() {
        MultiSharedPreference store = store();
        assertEquals(5, store.getInt("nothing", 5));
        assertEquals(6L, store.getLong("nothing", 6L));
        assertEquals(1.5f, store.getFloat("nothing", 1.5f), 0f);
        assertFalse(store.containsInt("nothing"));
    }
}
