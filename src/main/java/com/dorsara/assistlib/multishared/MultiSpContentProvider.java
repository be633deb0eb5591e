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

        // With a type segment the last segment is the type, not the store name, so spName here
        // holds "int", "string" and so on.
        String[] segments = uri.getPath().split("/");
        String spName = segments[segments.length - 1];
        // Only the first projection entry is used; a null projection throws.
        String key = projection[0];
        Object result = storage.get(getContext(), key, spName);
        MatrixCursor cursor = new MatrixCursor(new String[] { key });
        // Always exactly one row, holding null when the key is absent.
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
            // Every key in the values is written; the URI is not read, so the store name and type
            // are ignored.
            for (String key : values.keySet()) {
                Object value = values.get(key);
                storage.put(getContext(), key, value);
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        // An empty selection clears all data; otherwise the selection is the single key removed.
        if (TextUtils.isEmpty(selection)) {
            storage.clear(getContext());
        } else {
            storage.remove(getContext(), selection);
        }
        // Always returns 0, whatever was deleted.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        // Update and insert behave the same, and selection arguments are ignored.
        insert(uri, values);
        return 0;
    }
}
