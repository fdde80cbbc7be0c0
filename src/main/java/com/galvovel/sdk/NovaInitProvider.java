/*
 * Acts as a content provider only for its onCreate, which the platform runs at process start
 * before Application.onCreate, to install the activity tracker with the provider's context. Every
 * data operation returns null or zero.
 */
package com.galvovel.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.galvovel.sdk.internal.ActivityTracker;

/**
 * Installs the activity tracker when the provider is created at process start.
 * All data operations are no-ops.
 */
public final class NovaInitProvider extends ContentProvider {
    @Override public boolean onCreate() {
        try { ActivityTracker.init(getContext()); }
        catch (Throwable t) { Log.w("NovaSDK", "NovaInitProvider install failed: " + t); }
        // Returning true even after an install failure keeps startup going, with only a warning
        // logged.
        return true;
    }
    @Override public Cursor  query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public String  getType(Uri u) { return null; }
    @Override public Uri     insert(Uri u, ContentValues v) { return null; }
    @Override public int     delete(Uri u, String s, String[] a) { return 0; }
    @Override public int     update(Uri u, ContentValues v, String s, String[] a) { return 0; }
}
