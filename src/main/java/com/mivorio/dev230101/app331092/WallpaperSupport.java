/*
 * Asks the package manager whether any activity takes an image by attach-data or offers a live
 * wallpaper chooser, and can start that chooser. isResolved goes through MivorioApplication, so it
 * needs that Application's onCreate to have run.
 */
package com.mivorio.dev230101.app331092;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;

/**
 * What the device offers for setting a wallpaper
 */
public final class WallpaperSupport
{
  /**
   * Whether an app on the device takes an image through ACTION_ATTACH_DATA to set it as wallpaper.
   */
  public static boolean isSupported()
  {
    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
    attachIntent.setType("image/*");
    return isResolved(attachIntent);
  }

  public static boolean hasLiveWallpaperPicker()
  {
    return isResolved(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
  }

  public static void openLiveWallpaperPicker(Activity activity)
  {
    // When no activity handles the chooser, startActivity throws ActivityNotFoundException, so
    // callers check hasLiveWallpaperPicker first.
    activity.startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
  }

  private static boolean isResolved(Intent intent)
  {
    // Flags of 0 let any matching activity count, whether or not it is in the default category.
    return MivorioApplication.getInstance().getPackageManager().resolveActivity(intent, 0) != null;
  }
}
