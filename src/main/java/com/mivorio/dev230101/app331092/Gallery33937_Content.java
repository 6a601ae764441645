/*
 * Shows a full-size photo. It reads the position the gallery put in the intent, looks up that file
 * name in the photo file array and decodes the asset from the gallery_0 folder into the photo
 * view. The base class calls setContentView before this onCreate goes on, so the photo view exists
 * by then. The other overrides answer the base class's questions that set up the action bar and
 * the Up arrow.
 */
package com.mivorio.dev230101.app331092;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of the gallery at full size
 */
public class Gallery33937_Content extends MivorioActivity
{
  private static MivorioActivity.SharedHelper navigationHelper = new MivorioActivity.SharedHelper();

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery33937_activity_title);

    // Falls back to 0, the first photo, when the extra is missing; a position past the end of the
    // array throws ArrayIndexOutOfBoundsException.
    int position = getIntent().getIntExtra("index_position", 0);
    String filename = getResources().getStringArray(R.array.Gallery33937_photo_files)[position];
    try
    {
      InputStream is = getAssets().open("Gallery33937/gallery_0/" + filename);
      try
      {
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(is));
      }
      finally
      {
        // Closed in finally, so the stream is released even when decoding throws.
        is.close();
      }
    }
    catch (IOException e)
    {
      // A missing or unreadable file only leaves the photo view empty; the screen still opens.
      e.printStackTrace();
    }
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.photo_detail_main);
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery33937_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    // The gallery is the only parent listed; SharedHelper loads it by name, and success turns the
    // Up arrow on.
    return new String[] { Gallery33937.class.getName() };
  }

  @Override
  protected boolean isDetailActivity()
  {
    return true;
  }

  @Override
  protected boolean isParentReachable()
  {
    return navigationHelper.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }
}
