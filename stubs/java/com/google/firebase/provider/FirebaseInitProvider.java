// Stand-in for Firebase's start-up provider (com.google.firebase.provider.FirebaseInitProvider),
// which the real library adds to the app's manifest so that it starts with the app. It hands the
// application context to FirebaseInstanceId, which makes the install's token on the first start and
// tells the app's INSTANCE_ID_EVENT service. Declared in the manifest as
// <provider android:name="com.google.firebase.provider.FirebaseInitProvider"
//     android:authorities="${applicationId}.firebaseinitprovider" android:exported="false"/>.
// It serves no data.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseInstanceId.onAppStart(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
