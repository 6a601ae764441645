/*
 * Shared base of the screens. onCreate first lets the subclass set its layout, then shows or hides
 * the support action bar. When it shows the bar, the Up arrow is turned on only if
 * isParentReachable agrees. Last, onCreate posts onDelayedAdLoad to run after creation returns.
 * SharedHelper decides reachability by trying to load the parent class names a subclass lists, and
 * Up finishes the screen instead of starting the parent again.
 */
package com.mivorio.dev230101.app331092;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base activity of the app's screens: sets up the content view and the action bar
 */
public abstract class MivorioActivity extends AppCompatActivity
{
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs the subclass's layout choice before anything else, so that once a subclass's onCreate
    // continues after super, its views can be found.
    setContentView();

    ActionBar actionBar = getSupportActionBar();
    // The bar is null when the theme gives none; then neither showing it nor Up applies.
    if (actionBar != null)
    {
      if (isToolbarEnabled())
      {
        actionBar.show();
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
      }
      else
      {
        actionBar.hide();
      }
    }

    // The ad is loaded once, after the screen has been created.
    new Handler().post(new Runnable()
    {
      @Override
      public void run()
      {
        // Runs from the main looper's queue, so it can only start after onCreate has returned.
        onDelayedAdLoad();
      }
    });
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The Up arrow goes back to the parent screen, which is below this one in the task.
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      // Returning true tells the framework this item is handled, so nothing else acts on it.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  protected void setToolbarTitle(int titleId)
  {
    setTitle(titleId);
  }

  /**
   * Does nothing here; a subclass that loads an ad overrides it.
   */
  public void onDelayedAdLoad()
  {
  }

  /**
   * Called from onCreate before the action bar is set up; an implementation must set the screen's
   * layout.
   */
  protected abstract void setContentView();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  public abstract String[] getParentClassNamesArray();

  protected abstract boolean isDetailActivity();

  /**
   * Read once in onCreate to set the Up arrow, so a later change of answer has no effect on the
   * bar.
   */
  protected abstract boolean isParentReachable();

  /**
   * Also read only in onCreate; false hides the bar and skips the Up decision altogether.
   */
  protected abstract boolean isToolbarEnabled();

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  public static class SharedHelper
  {
    /**
     * Tells whether one of the parent screens that the activity names is a class of this app, so
     * that Up can go there. style names the navigation style of the screens; they all share one.
     */
    public boolean isReachable(Activity activity, String style)
    {
      // Any other activity has no list to check and counts as unreachable.
      if (activity instanceof MivorioActivity)
      {
        for (String className : ((MivorioActivity) activity).getParentClassNamesArray())
        {
          try
          {
            // Loading succeeds only for a class on the app's class path. The first name that loads
            // returns true, and the rest are not tried.
            Class.forName(className);
            return true;
          }
          catch (ClassNotFoundException e)
          {
            // Not part of this app: try the next one
          }
        }
      }
      return false;
    }
  }
}
