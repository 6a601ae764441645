/*
 * Follows a tap from the gallery into the photo screen. The click must start an intent that
 * carries the tapped position. Building the activity from that very intent must show the matching
 * photo and an Up arrow that finishes the screen.
 */
package com.mivorio.dev230101.app331092;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery33937_ContentTest
{
  @Test
  public void tapOpensThatPhotoWithUpBackToTheGallery() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    // performClick goes through the item's click listener, the same path as a finger tap.
    grid.findViewHolderForAdapterPosition(1).itemView.performClick();

    Intent started = shadowOf(gallery).getNextStartedActivity();
    // The default of -1 makes a missing extra fail, instead of matching the photo screen's own
    // default of 0.
    assertEquals(1, started.getIntExtra("index_position", -1));
    @SuppressWarnings("unchecked")
    Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
    Gallery33937_Content content = (Gallery33937_Content) Robolectric.buildActivity(target, started).setup().get();

    ImageView photo = content.findViewById(R.id.photo);
    // Checks the decoded bitmap's width, so opening a different file shows up here and not only in
    // the colour check.
    assertEquals(320, photo.getDrawable().getIntrinsicWidth());
    assertTrue(Gallery33937Test.near(Gallery33937Test.PHOTO_COLOURS[1], AppStart.shownColour(photo)));

    // Its parent, the gallery, is part of the app: the Up arrow shows and goes back.
    ActionBar actionBar = content.getSupportActionBar();
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    // isFinishing proves that Up took the finish path in MivorioActivity.
    assertTrue(content.isFinishing());
  }
}
