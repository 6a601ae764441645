/*
 * Gives a fixed answer to whether the market restricts setting a wallpaper from inside the app.
 */
package com.mivorio.dev230101.app331092;

/**
 * Facts about the market this build is published in
 */
public final class MarketLinks
{
  /**
   * Whether the market forbids setting the wallpaper from the app. None that this build is made
   * for does.
   */
  public static boolean isRestricted()
  {
    return false;
  }
}
