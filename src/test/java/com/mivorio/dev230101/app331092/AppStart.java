/*
 * Test helpers shared by the Robolectric tests. launcher finds the launch activity from the
 * manifest, builds and sets it up, then drains the main looper so posted work such as
 * onDelayedAdLoad has run. waitFor lets background thumbnail loaders finish. shownColour and
 * longPressMenu read what the screen shows without a device.
 */
package com.mivorio.dev230101.app331092;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does, and waits for its background work. */
final class AppStart
{
  @SuppressWarnings("unchecked")
  static <T extends Activity> ActivityController<T> launcher() throws ClassNotFoundException
  {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // The cast is unchecked; a caller that asks for the wrong T fails with a ClassCastException at
    // its own assignment.
    Class<T> activityClass = (Class<T>) Class.forName(launch.getComponent().getClassName());
    // setup runs create, start, postCreate, resume and visible, so the views are attached and laid
    // out when it returns.
    ActivityController<T> controller = Robolectric.buildActivity(activityClass, launch).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  /** The menu that a long press on the grid's item at the position opens. */
  static ContextMenuBuilder longPressMenu(Gallery33937 gallery, int position)
  {
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
    // createContextMenu fills the builder through the item view's own listener, the path a long
    // press takes. It throws a NullPointerException when the position has no bound holder.
    grid.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
    return menu;
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException
  {
    // Gives up quietly after 500 rounds of 10 ms, about five seconds; callers assert afterwards,
    // so a timeout shows up as a failed assertion.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
    {
      Thread.sleep(10);
      // Idling after each sleep delivers onPostExecute, which AsyncTask posts to the main looper.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The colour in the middle of the bitmap that the view shows, or 0 when it shows none. */
  static int shownColour(ImageView view)
  {
    if (!(view.getDrawable() instanceof BitmapDrawable))
    {
      return 0;
    }
    Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
    // Only the centre pixel is read, which is enough for the tests to tell one photo from another.
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
  }
}
