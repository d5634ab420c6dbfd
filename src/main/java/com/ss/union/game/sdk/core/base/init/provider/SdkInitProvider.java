package com.ss.union.game.sdk.core.base.init.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Created by Android at app start (declared in the manifest), so the SDK's core starts before the
 * game calls init. It serves no data.
 */
public class SdkInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Providers are created on the main thread before Application.onCreate, so the work
        // started here delays app startup.
        SdkInitManager.autoInit(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries return null and changes affect 0 rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
