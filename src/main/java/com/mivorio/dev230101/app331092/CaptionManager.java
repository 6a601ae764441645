/*
 * Holds one process-wide cache of decoded thumbnails, keyed by asset path. A miss starts the given
 * ThumbnailLoader, which later fills the cache and the view. So a non-null result is shown at
 * once, and a null one means the caller waits for the loader.
 */
package com.mivorio.dev230101.app331092;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Keeps the decoded thumbnails of the assets, so that a view bound again shows them at once
 */
public class CaptionManager
{
  /**
   * This counts entries, not bytes: LruCache's default sizeOf counts each drawable as one, so the
   * 65th put evicts the least recently used entry.
   */
  private static final int CACHED_DRAWABLES = 64;

  private static CaptionManager instance;

  final LruCache<String, BitmapDrawable> drawables = new LruCache<String, BitmapDrawable>(CACHED_DRAWABLES);

  /**
   * Made lazily, once; synchronized so two threads can't each create their own instance.
   */
  public static synchronized CaptionManager getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new CaptionManager();
    }
    return instance;
  }

  /**
   * Gives the asset's drawable when it is kept here. Otherwise starts the loader, which keeps the
   * drawable here and shows it, and gives null.
   */
  public BitmapDrawable get(String assetPath, ThumbnailLoader loader)
  {
    BitmapDrawable drawable = drawables.get(assetPath);
    if (drawable == null)
    {
      // Uses the thread pool so several thumbnails decode side by side instead of one after
      // another on AsyncTask's serial executor.
      loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    return drawable;
  }
}
