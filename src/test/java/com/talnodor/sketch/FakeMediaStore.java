/*
 * Keeps MediaStore image rows in memory as a list of paths, with a row's _id being its list index
 * plus one. insert and call add rows, query returns them by id or by path, and openFile opens a
 * row's file. Rows are never updated or removed, so an id keeps naming the same path for the
 * provider's life.
 */
package com.talnodor.sketch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for the MediaStore images table: rows of _id and _data, kept in memory. Register
 * it with Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY).
 */
public class FakeMediaStore extends ContentProvider {
    private final List<String> paths = new ArrayList<String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        // The id is the list size after the add, so the first row gets 1 and the next 2, which
        // matches the id - 1 indexing in query and openFile.
        return ContentUris.withAppendedId(uri, paths.size());
    }

    /** Rows by the id at the URI's end, or by the path a "_data=?" selection names. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 1; id <= paths.size(); id++) {
            String path = paths.get(id - 1);
            // With a selection, only args[0] is compared and the selection text itself is not
            // parsed; without one, the id comes from the URI's last segment.
            if (selection != null ? path.equals(args[0]) : ContentUris.parseId(uri) == id) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Every projected column other than _ID gets the path, so a DATA projection
                    // reads back the stored file path.
                    row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? id : path;
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    /** MediaStore.scanFile, which the platform calls to turn a camera's file output into a row. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        // The method name is not checked, so each call inserts a new row, even for a path that
        // already has one.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Opens read-only whatever mode is asked; an id outside 1 to the row count makes paths.get
        // throw IndexOutOfBoundsException.
        return ParcelFileDescriptor.open(new File(paths.get((int) ContentUris.parseId(uri) - 1)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
