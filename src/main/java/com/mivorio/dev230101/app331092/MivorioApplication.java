/*
 * Keeps the running Application in a static field from its onCreate on, so code without a Context
 * can reach it. Before that, getInstance gives null.
 */
package com.mivorio.dev230101.app331092;

import android.app.Application;

/**
 * The app's Application, reachable from code that has no Context of its own
 */
public class MivorioApplication extends Application
{
  private static MivorioApplication instance;

  public static MivorioApplication getInstance()
  {
    return instance;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
  }
}
