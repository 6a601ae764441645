package com.mivorio.dev230101.app331092;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's loader, which is not part of this project: it shows no ad and
 * leaves the ad layout empty.
 */
public final class AdLoader
{
  public static void load(Activity activity, LinearLayout adLayout)
  {
  }
}
