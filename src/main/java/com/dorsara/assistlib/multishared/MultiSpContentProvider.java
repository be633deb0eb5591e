/*
 * Serves MultiSharedPreference by mapping content URIs onto a MultiSpStorage created in onCreate.
 * Only the first path segment, the store name, is read, and the type segment the client appends is
 * ignored. query returns a one-row cursor whose single column is named after the first projected
 * key. delete clears the store when the selection is empty and otherwise removes the key given as
 * the selection.
 */
package com.dorsara.assistlib.multishared;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * ContentProvider 以 ContentResolver 的方式提供底层数据存储
 */
public class MultiSpContentProvider extends ContentProvider {

    private MultiSpStorage storage;

    @Override
    public boolean onCreate() {
        storage = new MultiSpStorage();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {

        // The path is /<store>/<type>: the first segment names the store.
        String spName = uri.getPathSegments().get(0);
        String key = projection[0];
        Object result = storage.get(getContext(), key, spName);
        MatrixCursor cursor = new MatrixCursor(new String[] { key });
        // The row is added even when the value is null, so clients get a row with a null cell
        // rather than an empty cursor, and they read that as missing.
        cursor.addRow(new Object[] { result });
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values != null) {
            // Every key in the values is written to the store that the URI names.
            for (String key : values.keySet()) {
                Object value = values.get(key);
                storage.put(getContext(), key, value, uri.getPathSegments().get(0));
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            storage.clear(getContext(), uri.getPathSegments().get(0));
        } else {
            storage.remove(getContext(), selection, uri.getPathSegments().get(0));
        }
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        // MultiSharedPreference writes through update, so every save ends up in this insert loop.
        insert(uri, values);
        return 0;
    }
}
