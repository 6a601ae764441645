/*
 * Serves the app's bundled assets read-only through a content provider: onCreate caches the
 * AssetManager, the open methods strip the leading slash from the URI path and return an asset
 * file descriptor, and query reports one metadata row. Every asset is typed as JPEG whatever its
 * name. Insert, update and delete change nothing.
 */
package com.mivorio.dev230101.app331092;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Read-only provider of file descriptors from the application assets
 */
public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; every open and query call depends on it being non-null.
     */
    private AssetManager assets;

    /**
     * Builds the error text from an app string resource with the URI filled in.
     */
    private static String unableToOpenMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed type for every URI, matching the MIME column that query returns.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash so the path is relative to the asset root, e.g. /img/cat.jpg
        // becomes img/cat.jpg.
        String filename = uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            // An IOException from the asset manager is rethrown as FileNotFoundException, the only
            // checked exception this override may throw.
            return assets.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // Same lookup as openAssetFile; the MIME filter and options are ignored.
        String filename = uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
        try {
            return assets.openFd(filename);
        } catch (IOException e) {
            throw new FileNotFoundException(unableToOpenMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays 0 if the asset cannot be opened, which selects the column set without SIZE below.
        long size = 0;
        String filename = uri.getPath().substring(1);
        if (filename != null) {
            AssetFileDescriptor fd;
            try {
                fd = assets.openFd(filename);
                if (fd != null) {
                    // The descriptor is opened only to read its length and is closed at once; a
                    // failed close is ignored.
                    size = fd.getLength();
                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }
        // The size column is only reported when the length is known
        String[] columns = (size == 0 ? new String[]{
                OpenableColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        } : new String[]{
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        });
        MatrixCursor result = new MatrixCursor(columns);
        String mimeType = "image/jpeg";
        // Values follow the chosen column order; the last path segment serves as both display name
        // and data, e.g. cat.jpg for /img/cat.jpg.
        Object[] values = (size == 0 ? new Object[]{
                uri.getLastPathSegment(),
                mimeType,
                uri.getLastPathSegment()
        } : new Object[]{
                uri.getLastPathSegment(),
                size,
                mimeType,
                uri.getLastPathSegment()
        });
        result.addRow(values);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No rows are updated.
        return 0;
    }
}
