/*
 * Gives the theme resource id declared for the application, which is 0 when the manifest sets
 * none.
 */
package com.mivorio.dev230101.app331092;

import android.content.Context;

/**
 * Finds the theme that the app's screens are drawn with
 */
public final class ThemeResolver
{
  public static int resolve(Context context)
  {
    return context.getApplicationInfo().theme;
  }
}
