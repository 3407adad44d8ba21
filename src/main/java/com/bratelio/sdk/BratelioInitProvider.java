/*
 * Uses a content provider's onCreate as an automatic startup hook that runs AppInitializer with
 * the application context. Every data operation is a no-op that returns null or zero.
 */
package com.bratelio.sdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * @hide
 */
@SuppressWarnings("unused")
public final class BratelioInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        AppInitializer.init((Application) getContext().getApplicationContext());
        return false;
    }

    /**
     * None of these operations touch any data, so queries return no cursor and updates and deletes
     * report zero rows.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
