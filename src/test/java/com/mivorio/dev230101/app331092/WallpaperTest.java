/*
 * Covers the set-as-wallpaper action from the grid's long-press menu, with its storage permission.
 * With the permission, the photo is copied into a folder under the public pictures directory
 * without overwriting earlier copies. The copy is then registered in MediaStore and offered
 * through an attach-data chooser. Without it, the permission is requested with code 2, after a
 * rationale dialog when the system asks for one. When no app takes attach-data, the screen either
 * sets the system wallpaper and toasts on the next wallpaper change, or opens a live wallpaper
 * picker if one exists.
 */
package com.mivorio.dev230101.app331092;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest
{
  private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
  private Application app;
  private Gallery33937 gallery;
  private File folder;

  @Before
  public void startGallery() throws Exception
  {
    app = RuntimeEnvironment.getApplication();
    // As on a device, the public folders lie in the external storage, which FileProvider serves.
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    gallery = AppStart.<Gallery33937>launcher().get();
    // The folder the copies land in; the tests read it back to check file names and contents.
    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anchor Wallpapers");
  }

  private void pickSetAsWallpaper(int position)
  {
    MenuItem wallpaper = AppStart.longPressMenu(gallery, position).getItem(0);
    // Group 1 is the wallpaper action; the item id carries the position.
    assertEquals(1, wallpaper.getGroupId());
    gallery.onContextItemSelected(wallpaper);
  }

  private byte[] asset(int number) throws Exception
  {
    // Position n shows photo_(n+1).jpg, so asset(1) is what picking position 0 copies.
    try (InputStream in = app.getAssets().open("Gallery33937/gallery_0/photo_" + number + ".jpg"))
    {
      return in.readAllBytes();
    }
  }

  private Intent startedAttachData()
  {
    // Robolectric removes each intent it returns here, so each call sees the next start after the
    // one before.
    Intent chooser = shadowOf(gallery).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void grantedCopiesWithoutOverwritingAndOffersTheCopy() throws Exception
  {
    shadowOf(app).grantPermissions(STORAGE);
    pickSetAsWallpaper(0);
    // The first copy gets the plain name.
    File first = new File(folder, "wallpaper.jpg");
    assertArrayEquals(asset(1), Files.readAllBytes(first.toPath()));

    Intent attach = startedAttachData();
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    // The chooser offers a MediaStore images URI, not the file path, so the receiving app gets a
    // content URI.
    assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    // Both grants must be set, so the receiving app may read and write the image.
    assertEquals(grants, attach.getFlags() & grants);
    // The MediaStore insert records the copy's absolute path in the DATA column.
    assertEquals(first.getAbsolutePath(),
        shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));

    pickSetAsWallpaper(1);
    // The second copy gets the suffix 1 instead of replacing the first, whose bytes stay intact.
    assertArrayEquals(asset(2), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
    assertArrayEquals(asset(1), Files.readAllBytes(first.toPath()));
    assertNotNull(startedAttachData());

    // The saved copy is served by FileProviderWrapper.
    Uri copy = FileProvider.getUriForFile(app, "com.mivorio.dev230101.app331092.fileprovider", first);
    try (InputStream in = app.getContentResolver().openInputStream(copy))
    {
      assertArrayEquals(asset(1), in.readAllBytes());
    }
  }

  @Test
  public void missingPermissionIsRequestedAndAGrantGoesOn()
  {
    pickSetAsWallpaper(0);
    ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
    // Code 2 is what onRequestPermissionsResult matches on below.
    assertEquals(2, request.requestCode);
    assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
    // Nothing is copied before the permission is granted.
    assertFalse(new File(folder, "wallpaper.jpg").exists());
    // Robolectric records the request as a started permission activity. Taking it here lets the
    // later null check see only new starts.
    assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gallery).getNextStartedActivity().getAction());

    gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
    // A denial starts nothing.
    assertNull(shadowOf(gallery).getNextStartedActivity());

    gallery.onRequestPermissionsResult(2, request.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
    // A grant carries on to the attach-data chooser without another menu pick.
    assertEquals(Intent.ACTION_ATTACH_DATA, startedAttachData().getAction());
  }

  @Test
  public void rationaleDialogRequestsOnlyFromItsPositiveButton()
  {
    // Makes the activity show its rationale dialog before it requests anything.
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
    pickSetAsWallpaper(0);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Showing the dialog does not request the permission by itself.
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    // Idles so the dialog's click handling, posted to the main looper, has run before checking.
    shadowOf(Looper.getMainLooper()).idle();
    // The negative button closes the dialog without requesting.
    assertNull(shadowOf(gallery).getLastRequestedPermission());

    pickSetAsWallpaper(0);
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Only the positive button leads to the request, with the same code 2.
    assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withoutAttachDataAppTheWallpaperIsWrittenAndToastedOnce() throws Exception
  {
    shadowOf(app).grantPermissions(STORAGE);
    // Makes starting an intent that no activity handles fail, as on a device, so the screen must
    // take the path without an attach-data app.
    shadowOf(app).checkActivities(true);
    pickSetAsWallpaper(2);
    assertTrue(Gallery33937Test.near(Gallery33937Test.PHOTO_COLOURS[2],
        shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(10, 10)));
    // No toast yet: the message waits for the system's wallpaper-changed broadcast.
    assertEquals(0, ShadowToast.shownToastCount());

    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // The first change after the request gets the toast.
    assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

    // A later change that this screen didn't ask for shows nothing.
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // The count stays at 1, so the receiver reacted only once.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void withoutAttachDataAppTheLiveWallpaperPickerOpens()
  {
    shadowOf(app).grantPermissions(STORAGE);
    shadowOf(app).checkActivities(true);
    ResolveInfo picker = new ResolveInfo();
    picker.activityInfo = new ActivityInfo();
    picker.activityInfo.packageName = "wallpaper.picker";
    picker.activityInfo.name = "wallpaper.picker.LivePicker";
    // Registering a picker activity makes hasLiveWallpaperPicker resolve to it.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), picker);

    pickSetAsWallpaper(0);
    // With no attach-data app but a picker present, the live wallpaper chooser is what the screen
    // starts.
    assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
  }
}
