/*
 * Tests the gallery grid on a 360x640 dp screen at xhdpi, which is 720x1280 pixels. Before each
 * test, emptyCache clears CaptionManager's shared cache, because the singleton outlives a test and
 * a warm cache would skip the loader path. The tests check the title without an Up arrow, and the
 * column count and cell size worked out from the screen width. They also cover the cache-hit and
 * stale-loader paths of binding, the long-press menu, and that the grid drops its adapter when the
 * screen is destroyed.
 */
package com.mivorio.dev230101.app331092;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Gallery33937Test
{
  /**
   * Expected colours of the three photos in grid order. The tests compare them through near, never
   * exactly.
   */
  static final int[] PHOTO_COLOURS = { 0xFFC62828, 0xFF2E7D32, 0xFF1565C0 };

  @Before
  public void emptyCache()
  {
    CaptionManager.getInstance(RuntimeEnvironment.getApplication()).drawables.evictAll();
  }

  static ImageView thumbnail(RecyclerView grid, int position)
  {
    // Works only for positions whose holder is bound and laid out; otherwise it throws a
    // NullPointerException.
    return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
  }

  static boolean near(int expected, int actual)
  {
    // Each colour channel may differ by up to 7, since decoding the JPEG files shifts colours
    // slightly. Alpha is ignored.
    return Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
  }

  @Test
  public void launcherShowsTitledGridOfThumbnails() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    ActionBar actionBar = gallery.getSupportActionBar();
    assertTrue(actionBar.isShowing());
    assertEquals("Gallery", actionBar.getTitle().toString());
    // The first screen has no parent, so no Up arrow.
    assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

    final RecyclerView grid = gallery.findViewById(R.id.recycler);
    // The grid must be the DetachingRecyclerView type, whose adapter-dropping is checked in
    // gridDropsItsAdapterWhenTheScreenCloses.
    assertTrue(grid instanceof DetachingRecyclerView);
    assertEquals(3, grid.getAdapter().getItemCount());
    // 720x1280 pixels: a third of the shorter side is 240, which fits 3 times across exactly.
    assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    // Loaders run on the pool, so the thumbnails show only after waiting. A colour of 0 means that
    // cell shows nothing yet.
    AppStart.waitFor(() -> IntStream.range(0, 3).allMatch(i -> AppStart.shownColour(thumbnail(grid, i)) != 0));
    for (int i = 0; i < 3; i++)
    {
      ImageView thumbnail = thumbnail(grid, i);
      // Cells are square and exactly a third of the 720 px width.
      assertEquals(240, thumbnail.getWidth());
      assertEquals(240, thumbnail.getHeight());
      assertTrue("thumbnail " + i, near(PHOTO_COLOURS[i], AppStart.shownColour(thumbnail)));
    }

    // The picture of the started screen that the README names.
    View screen = gallery.getWindow().getDecorView();
    // Draws the whole decor view, toolbar included, into an ARGB bitmap.
    Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new android.graphics.Canvas(picture));
    // The folder comes first because FileOutputStream doesn't create missing folders. The path is
    // relative to the working directory.
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/gallery33937.png"))
    {
      picture.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  @Test
  @Config(qualifiers = "w640dp-h360dp-xhdpi")
  public void columnsThatDoNotFitExactlyAddOneAndShareTheWidth() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    // 1280x720 pixels: 240 fits 5.33 times, so 6 columns of 1280 / 6 = 213.
    assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    // 1280 / 6 is 213.33, which gives 213 whether truncated or rounded, so the six cells cover
    // 1278 of the 1280 px.
    assertEquals(213, thumbnail(grid, 0).getLayoutParams().width);
  }

  @Test
  public void cachedThumbnailIsSetAtOnceAndAStaleLoaderLeavesTheViewAlone() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    RecyclerView grid = gallery.findViewById(R.id.recycler);
    final CaptionManager cache = CaptionManager.getInstance(gallery);
    final String first = "Gallery33937/gallery_0/photo_1_thumb.jpg";
    // Waits until all three loaders from the first layout have filled the cache, then removes one
    // entry to force a miss.
    AppStart.waitFor(() -> cache.drawables.size() == 3);
    cache.drawables.remove(first);

    RecyclerView.Adapter adapter = grid.getAdapter();
    // A fresh holder that is not attached to the grid, so each bind below is driven only by this
    // test.
    RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, 0);
    ImageView view = holder.itemView.findViewById(R.id.thumbnail);
    adapter.onBindViewHolder(holder, 0);
    // On a miss nothing is shown yet, and the tag names the asset that the started loader must
    // match.
    assertNull(view.getDrawable());
    assertEquals(first, view.getTag());

    // Rebound to the second photo, which is kept: it shows at once.
    adapter.onBindViewHolder(holder, 1);
    assertTrue(near(PHOTO_COLOURS[1], AppStart.shownColour(view)));
    // A cache hit clears the tag, which is what makes the first loader's late result miss the
    // view.
    assertNull(view.getTag());

    // The first photo's loader ends later, keeps its drawable and leaves the view as it is.
    AppStart.waitFor(() -> cache.drawables.get(first) != null);
    assertNotNull(cache.drawables.get(first));
    // Still the second photo: the first loader's tag check failed because the tag was null.
    assertTrue(near(PHOTO_COLOURS[1], AppStart.shownColour(view)));
  }

  @Test
  public void longPressMenuCarriesThePosition() throws Exception
  {
    Gallery33937 gallery = AppStart.<Gallery33937>launcher().get();
    ContextMenuBuilder menu = AppStart.longPressMenu(gallery, 2);

    assertEquals("Photo", menu.getHeaderTitle().toString());
    // Two items: the wallpaper action first, then Share.
    assertEquals(2, menu.size());
    MenuItem wallpaper = menu.getItem(0);
    MenuItem share = menu.getItem(1);
    assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
    assertEquals(1, wallpaper.getGroupId());
    // Both items carry the adapter position as their item id; only the group id differs.
    assertEquals(2, wallpaper.getItemId());
    assertEquals("Share", share.getTitle().toString());
    assertEquals(3, share.getGroupId());
    assertEquals(2, share.getItemId());
  }

  @Test
  public void gridDropsItsAdapterWhenTheScreenCloses() throws Exception
  {
    ActivityController<Gallery33937> controller = AppStart.launcher();
    RecyclerView grid = controller.get().findViewById(R.id.recycler);
    assertNotNull(grid.getAdapter());
    // Drives the full teardown, so the grid is detached from the window as on a real close.
    controller.pause().stop().destroy();
    assertFalse(grid.isAttachedToWindow());
    // The adapter is cleared on detach, not left on the grid.
    assertNull(grid.getAdapter());
  }
}
