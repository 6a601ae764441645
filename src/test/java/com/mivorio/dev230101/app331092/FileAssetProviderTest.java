/*
 * Checks the content provider that serves bundled assets. Share, picked from the grid's long-press
 * menu, must build a chooser around a send intent whose stream URI points into the provider.
 * Reading that URI three ways, as a plain stream, a typed asset descriptor and a metadata query,
 * must give the asset's own bytes, name, size and type. A path with no asset must fail to open,
 * yet still answer a query with a name and no size column.
 */
package com.mivorio.dev230101.app331092;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileAssetProviderTest
{
  /**
   * Authority plus a trailing slash; the tests append asset paths relative to the assets root.
   */
  private static final String PROVIDER = "content://com.mivorio.dev230101.app331092.provider.FileAssetProvider/";

  @Test
  public void shareOffersThePhotoThroughTheProvider() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    // Item 1 is Share. Its group id 3, not its item id, is what tells onContextItemSelected which
    // action was picked.
    MenuItem share = AppStart.longPressMenu(gallery, 1).getItem(1);
    assertEquals(3, share.getGroupId());
    gallery.onContextItemSelected(share);

    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/jpeg", send.getType());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Position 1 maps to photo_2.jpg, so positions count from 0 while the file numbers start at 1.
    assertEquals(Uri.parse(PROVIDER + "Gallery33937/gallery_0/photo_2.jpg"), stream);

    byte[] photo;
    // Reference bytes read straight from the assets, so every provider route is compared with the
    // same content.
    try (InputStream in = gallery.getAssets().open("Gallery33937/gallery_0/photo_2.jpg"))
    {
      photo = in.readAllBytes();
    }
    ContentResolver resolver = gallery.getContentResolver();
    try (InputStream in = resolver.openInputStream(stream))
    {
      assertArrayEquals(photo, in.readAllBytes());
    }
    // The typed route is what receivers asking for any image type use; it must give back the same
    // bytes as the plain stream.
    try (AssetFileDescriptor typed = resolver.openTypedAssetFileDescriptor(stream, "image/*", null);
         InputStream in = typed.createInputStream())
    {
      assertArrayEquals(photo, in.readAllBytes());
    }
    try (Cursor cursor = resolver.query(stream, null, null, null, null))
    {
      assertTrue(cursor.moveToFirst());
      assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
      // The size must equal the real byte count of the asset.
      assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
      assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
    }
  }

  @Test
  public void missingAssetIsNotFoundAndHasNoSize() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    Uri missing = Uri.parse(PROVIDER + "Gallery33937/gallery_0/missing.jpg");
    ContentResolver resolver = gallery.getContentResolver();
    try
    {
      resolver.openInputStream(missing);
      fail("opened a missing asset");
    }
    catch (FileNotFoundException e)
    {
      // The exact message is asserted, so changing its wording breaks this test.
      assertEquals("Unable to open file: " + missing, e.getMessage());
    }
    try (Cursor cursor = resolver.query(missing, null, null, null, null))
    {
      assertTrue(cursor.moveToFirst());
      // -1 means the column is absent, so clients find no size for a file that doesn't exist. The
      // name still comes from the last path segment.
      assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
      assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
    }
  }
}
