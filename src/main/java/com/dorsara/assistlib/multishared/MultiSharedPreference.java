/*
 * Gives typed get and save calls over a named store that lives behind MultiSpContentProvider. The
 * Builder fixes the store name and context. Each call then builds a content URI of the form
 * /<store>/<type>, sends writes as ContentResolver.update with a one-entry ContentValues, and
 * reads through query with the key as the only projected column. Reads fall back to the caller's
 * default when the cursor is null, has no row, or carries no usable value.
 */
package com.dorsara.assistlib.multishared;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorsara.assistlib.common.NoProguard;

/**
 * 支持多进程的 SharedPreference，底层使用ContentProvider实现
 */
public class MultiSharedPreference implements NoProguard {

    /**
     * Copied in by build, and possibly null there; operations check it through checkContextNotNull
     * before touching the resolver.
     */
    private Context mContext;

    /**
     * Never empty, because build substitutes a default name for null or empty input. It becomes
     * the first path segment of every URI, which is the part the provider reads.
     */
    private String mSpName;

    private void checkContextNotNull() {
        if (mContext == null) {
            throw new IllegalStateException("context has not been initialed");
        }
    }

    /**
     * Private so that instances come only from Builder.build, which registers the store name
     * first.
     */
    private MultiSharedPreference() {

    }

    public static class Builder {

        private String spName;

        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setSpName(String spName) {
            this.spName = spName;
            return this;
        }

        /**
         * A null or empty name maps to the default store, so two builders without names share one
         * store. The context is not checked here; a null one surfaces as IllegalStateException on
         * the first operation.
         */
        public MultiSharedPreference build() {
            String name = TextUtils.isEmpty(spName) ? "_multi_sp_default_" : spName;
            MultiSpStorage.register(name);
            MultiSharedPreference msp = new MultiSharedPreference();
            msp.mContext = context;
            msp.mSpName = name;
            return msp;
        }
    }

    /**
     * @param key 索引
     * @param value 需要存储的值
     * @return MultiSharedPreference
     */
    public MultiSharedPreference save(@NonNull String key, @NonNull Boolean value) {
        checkContextNotNull();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentUri = Uri.parse(
                "content://com.dorsara.assistlib/" + mSpName + "/boolean");
        ContentValues values = new ContentValues();
        values.put(key, value);
        // The provider handles update by writing every entry through its insert path, so this
        // stores the value whether or not the key existed.
        contentResolver.update(contentUri, values, null, null);
        // Returning this lets saves be chained, for example save("a", 1).save("b", true).
        return this;
    }

    public MultiSharedPreference save(@NonNull String key, @NonNull String value) {
        checkContextNotNull();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentUri = Uri.parse(
                "content://com.dorsara.assistlib/" + mSpName + "/string");
        ContentValues values = new ContentValues();
        values.put(key, value);
        contentResolver.update(contentUri, values, null, null);
        return this;
    }

    public MultiSharedPreference save(@NonNull String key, int value) {
        checkContextNotNull();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentUri = Uri.parse(
                "content://com.dorsara.assistlib/" + mSpName + "/int");
        ContentValues values = new ContentValues();
        values.put(key, value);
        contentResolver.update(contentUri, values, null, null);
        return this;
    }

    public MultiSharedPreference save(@NonNull String key, long value) {
        checkContextNotNull();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentUri = Uri.parse(
                "content://com.dorsara.assistlib/" + mSpName + "/long");
        ContentValues values = new ContentValues();
        values.put(key, value);
        contentResolver.update(contentUri, values, null, null);
        return this;
    }

    /**
     * @param key 索引
     * @param value 需要存储的值
     * @return MultiSharedPreference
     */
    public MultiSharedPreference save(@NonNull String key, float value) {
        checkContextNotNull();
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri contentUri = Uri.parse(
                "content://com.dorsara.assistlib/" + mSpName + "/float");
        ContentValues values = new ContentValues();
        values.put(key, value);
        contentResolver.update(contentUri, values, null, null);
        return this;
    }

    public boolean getBoolean(@NonNull String key) {
        // Through this overload a stored false and a missing key both give false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/boolean"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return defaultValue;
        }
        // Starts empty so that a cursor with no row falls through to the default below.
        String result = "";
        if (cursor.moveToNext()) {
            // The column index resolves to 0, since the provider builds the cursor with the key as
            // its only column; a null cell makes getString return null.
            result =
                    cursor.getString(cursor.getColumnIndex(key));
        }
        cursor.close();
        // Null and empty both count as no value. Boolean.parseBoolean ignores case and gives false
        // for anything but "true": "TRUE" gives true, "yes" gives false.
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(result);
    }

    public String getString(@NonNull String key) {
        return getString(key, null);
    }

    public String getString(@NonNull String key, String defaultValue) {
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/string"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return defaultValue;
        }
        String result = "";
        if (cursor.moveToNext()) {
            result =
                    cursor.getString(cursor.getColumnIndex(key));
        }
        cursor.close();
        // A stored empty string cannot be told from a missing one: if the store hands back "",
        // getString("k", "x") returns "x".
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }
        return result;
    }

    public int getInt(@NonNull String key) {
        // Here a stored 0 and a missing key both return 0; pass another default, such as
        // getInt("k", -1), to tell them apart.
        return getInt(key, 0);
    }

    public int getInt(@NonNull String key, int defaultValue) {
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/int"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return defaultValue;
        }

        // Boxed so that a missing key, a null cell, is told apart from a stored 0.
        Integer result = null;
        // The isNull check must come first, because getInt on a null cell would turn it into 0.
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex(key))) {
            result =
                    cursor.getInt(cursor.getColumnIndex(key));
        }
        cursor.close();
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public long getLong(@NonNull String key) {
        return getLong(key, 0L);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/long"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return defaultValue;
        }

        // Same rule as getInt: a null cell is a missing value.
        Long result = null;
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex(key))) {
            result =
                    cursor.getLong(cursor.getColumnIndex(key));
        }
        cursor.close();
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public float getFloat(@NonNull String key) {
        return getFloat(key, 0F);
    }

    public float getFloat(@NonNull String key, float defaultValue) {
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/float"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return defaultValue;
        }

        // Same rule as getInt: a null cell is a missing value.
        Float result = null;
        if (cursor.moveToNext() && !cursor.isNull(cursor.getColumnIndex(key))) {
            result =
                    cursor.getFloat(cursor.getColumnIndex(key));
        }
        cursor.close();
        if (result == null) {
            return defaultValue;
        }
        return result;
    }

    public void delete(String key) {
        // This guard matters: the provider treats an empty selection as a request to clear, so
        // passing "" through would wipe the whole store instead of one key.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        checkContextNotNull();
        // The key travels as the selection on a URI with no type segment, naming only the store.
        mContext.getContentResolver().delete(
                Uri.parse("content://com.dorsara.assistlib/" + mSpName), key, null);
    }

    /**
     * True when the store holds a value under the key.
     */
    public boolean containsInt(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        checkContextNotNull();
        Cursor cursor = mContext.getContentResolver()
                .query(Uri.parse(
                        "content://com.dorsara.assistlib/" + mSpName + "/int"),
                        new String[] { key }, null, null, null);
        if (cursor == null) {
            return false;
        }
        // Checks column 0, the only column the provider returns. Because the provider reads only
        // the store segment of the URI, the /int suffix does not narrow the lookup by type.
        boolean contains = cursor.moveToNext() && !cursor.isNull(0);
        cursor.close();
        return contains;
    }

    public void clear() {
        // The null selection is what the provider takes as clear-all for this store.
        checkContextNotNull();
        mContext.getContentResolver()
                .delete(Uri.parse("content://com.dorsara.assistlib/" + mSpName), null, null);
    }
}
