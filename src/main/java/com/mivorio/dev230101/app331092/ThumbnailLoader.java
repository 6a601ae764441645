/*
 * One-shot task for each bind. doInBackground opens and decodes the asset on a pool thread. Then
 * onPostExecute, on the main thread, stores the result in CaptionManager's cache and shows it only
 * if the view's tag still equals this task's path. The binder sets the tag to the path when it
 * starts a loader and clears it when it shows a cached image, so a recycled view never gets a
 * late, wrong picture.
 */
package com.mivorio.dev230101.app331092;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset's image off the main thread, keeps it in the CaptionManager and shows it in
 * its view, unless the view has been bound to another asset meanwhile
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, BitmapDrawable>
{
  private final ImageView view;
  private final String assetPath;
  private final Resources resources;

  public ThumbnailLoader(ImageView view, String assetPath)
  {
    this.view = view;
    this.assetPath = assetPath;
    // Taken in the constructor on the calling thread, so the background step never touches the
    // view.
    this.resources = view.getResources();
  }

  @Override
  protected BitmapDrawable doInBackground(Void... params)
  {
    try
    {
      InputStream stream = resources.getAssets().open(assetPath);
      try
      {
        return new BitmapDrawable(resources, BitmapFactory.decodeStream(stream));
      }
      finally
      {
        stream.close();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Null means nothing is cached or shown, so the next bind of this asset tries again.
      return null;
    }
  }

  @Override
  protected void onPostExecute(BitmapDrawable drawable)
  {
    if (drawable != null)
    {
      // Cached even when the view has moved on, so a later bind of this asset finds it at once.
      CaptionManager.getInstance(view.getContext()).drawables.put(assetPath, drawable);
      if (assetPath.equals(view.getTag()))
      {
        view.setImageDrawable(drawable);
        // Clearing the tag makes any other loader still running for the same path fail the match
        // and leave the view alone.
        view.setTag(null);
      }
    }
  }
}
