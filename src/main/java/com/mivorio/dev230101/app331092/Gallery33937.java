/*
 * Shows the photos bundled as app assets in a thumbnail grid and lets the user open, share or set
 * each one as wallpaper. The grid adapter reads names from one string array, and the wallpaper and
 * share actions turn the same adapter position into an asset path through a second array. A tap
 * passes the position through IntCallback.handle to a detail activity. A long press opens a
 * context menu whose items carry that position. Setting a wallpaper first asks for storage
 * permission, keeping the position in pendingItemPosition until the permission result arrives. The
 * image is then copied to public Pictures, registered in MediaStore and offered to other apps.
 * When no app takes it, the asset is written straight to WallpaperManager, and wallpaperPending
 * makes WallpaperReceiver show a success toast on the next wallpaper-change broadcast.
 */
package com.mivorio.dev230101.app331092;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery33937 extends MivorioActivity implements IntCallback
{
  /**
   * Worked out once, when the class loads, and shared by every instance and by ThumbnailHolder,
   * which uses it to decide whether to attach a context menu at all.
   */
  private static boolean wallpaperAllowed = !MarketLinks.isRestricted();
  private static boolean shareAllowed = true;
  
  /**
   * Static, so one helper serves every instance of this activity; it is queried only by
   * isParentReachable.
   */
  private static MivorioActivity.SharedHelper navigationHelper = new MivorioActivity.SharedHelper();
  
  protected RecyclerView.LayoutManager layoutManager;
  PhotoAdapter adapter;
  protected RecyclerView recyclerView;
  
  int themeId = -1;
  /**
   * Set to 2 before a storage-permission request, and onRequestPermissionsResult reacts only to
   * that code, so the two values must stay equal.
   */
  int permissionRequestCode;

  /**
   * Holds the grid position between the permission request and its asynchronous result, because
   * the request callback receives no item.
   */
  private int pendingItemPosition;

  private int lastPosition = -1;

  /**
   * Set just before a direct WallpaperManager write and cleared either by WallpaperReceiver after
   * it shows its toast or by the IOException handler, so only wallpaper changes started here
   * produce the success toast.
   */
  private boolean wallpaperPending = false;

  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  
  /**
   * Both are computed in onCreate from the display size; columnWidth is also the square size of
   * each thumbnail.
   */
  private int columnWidth = 0;
  private int columnCount = 0;
  
  /**
   * Picks the layout manager in onCreate: 0 gives a vertical list, 1 (the value set here) a grid
   * with spacing, and any other value a list.
   */
  private int layoutType = 1;
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private Uri copyAssetToPictures(int position, boolean forWallpaper)
  {
    Uri result = null;
    String assetUri = getAssetPath(position);
    if (assetUri != "") 
    {
      Uri parsedAssetUri = Uri.parse(assetUri);
      
      if (parsedAssetUri != null)
      {
        String uriString = null;
        String filename = parsedAssetUri.getLastPathSegment();
        // The extension is the part from the last dot onward, so "photo.png" gives ".png".
        String extension = filename.substring(filename.lastIndexOf("."));
        
        String baseName = filename;
        // For a wallpaper the file is always named "wallpaper" plus the asset's extension, so
        // uniqueFileUri numbers repeat copies as wallpaper1, wallpaper2 and so on instead of
        // writing over earlier ones.
        if (forWallpaper)
        {
          baseName = "wallpaper";
          if ((filename != null) && !"".equals(filename))
          {
            extension = filename.substring(filename.lastIndexOf("."));
          }
          else
          {
            extension = ".jpg";
          }
        }
        else
        {
          if ((filename == null) || "".equals(filename))
          {
            baseName = "image";
            extension = ".jpg";
          }
        }
        
        File exportDir;
        // From Froyo on, the platform's public Pictures directory is used; older releases build
        // the same location by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
          exportDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Anchor Wallpapers");
        }
        else
        {
          exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anchor Wallpapers");
        }
        
        if (!exportDir.exists())
        {
          // mkdirs creates any missing parent folders; its boolean result is not checked, so a
          // folder that cannot be created shows up later as an IOException during the copy.
          exportDir.mkdirs();
        }
        
        String directoryPath = exportDir.getAbsolutePath();
        if (directoryPath != null)
        {
          uriString = uniqueFileUri(directoryPath, baseName, extension);
        }
  
        if (uriString != null)
        {
          // result is set before the copy runs and cleared again if the copy throws, so the caller
          // gets null rather than the URI of a missing or partial file.
          result = Uri.parse(uriString);
          File outputFile = null;
          if (result != null)
          { 
            outputFile = new File(result.getPath());
          }
            
          if (outputFile != null)
          {
            try
            {
              // openFd throws IOException for an asset it cannot hand out as a file descriptor,
              // and that case lands in the catch below like any other copy failure.
              copyStream(getResources().getAssets().openFd(assetUri), outputFile);
              
              // The scan broadcast asks the media scanner to index the new file so that gallery
              // apps can list it.
              sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
            }
            catch (IOException e)
            {
              e.printStackTrace();
              outputFile.delete();
              result = null;
            }
          }
        }
      }
    }
    
    return result;
  }
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private static Uri insertImageIntoMediaStore(Context context, File file)
  {
    // Looks up the image by its absolute path in the DATA column and reuses an existing row.
    // Otherwise it inserts a new row, but only if the file is on disk, so a missing file gives
    // null instead of an entry with no file behind it.
    final String path = file.getAbsolutePath();
    final String[] projection = { MediaStore.Images.ImageColumns._ID };
    
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + "=? ",
        new String[] { path }, null);
    try
    {
      if ((cursor != null) && cursor.moveToFirst())
      {
        final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      }
      else if (file.exists())
      {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
      else
      {
        return null;
      }
    }
    finally
    {
      if (cursor != null)
      {
        // Closing in finally releases the cursor on each of the three return paths.
        cursor.close();
      }
    }
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private static String uniqueFileUri(final String directoryPath, final String baseName, final String extension)
  {
    // Tries baseName+extension first and then appends 1, 2, 3 and so on until a name is free. With
    // "wallpaper.jpg" and "wallpaper1.jpg" already present, the loop stops at "wallpaper2.jpg".
    // Checking and writing are separate steps, so the name is free only at the moment of the
    // check.
    String fileName = baseName + extension;

    File checkFile = new File(directoryPath, fileName); // First check the unnumbered version
    int iterCount = 0;

    while (checkFile.exists())
    {
      iterCount += 1;
      fileName = baseName + iterCount + extension;
      checkFile = new File(directoryPath, fileName);
    }
    
    return "file://" + directoryPath + File.separator + fileName;
  }
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private static void copyStream(AssetFileDescriptor inStreamDescriptor, File outFile) throws IOException
  {
    OutputStream outputStream = null;
    InputStream inputStream = null;
    int n;
    try
    {    
      // Copies in 8 KB chunks until read returns -1 at end of stream; the buffered wrappers reduce
      // the number of system calls.
      byte[] buffer = new byte[8192];
      inputStream = new BufferedInputStream(inStreamDescriptor.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(outFile));
  
      while ((n = inputStream.read(buffer)) != -1) 
      {
        outputStream.write(buffer, 0, n);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // Each exception is logged and rethrown, so copyAssetToPictures still sees the failure and
      // deletes the partial file.
      throw e;
    }
    finally
    {
      try
      {
        // The input is closed before the output, and closing the output flushes what is still
        // buffered to the file.
        if (inputStream != null)
        {
          inputStream.close();
        }
        if (outputStream != null)
        {
          outputStream.close();
        }
      }
      catch (IOException e2)
      {
        e2.printStackTrace();
        throw e2;
      }
    }    
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private String getAssetPath(int position)
  {
    // Maps a grid position to an asset path under Gallery33937/gallery_0/. The position comes from
    // the grid, which is built from Gallery33937_photo_index_files, so it picks the matching entry
    // here only while both arrays list the photos in the same order. A position outside the array
    // throws ArrayIndexOutOfBoundsException.
    String asset = "";
    
    String assetList[] = getResources().getStringArray(R.array.Gallery33937_photo_files);
    
    if (assetList[position] != "")
    {
      asset = "Gallery33937/gallery_0/" + assetList[position];
    }
    
    return asset;
  }
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private void setWallpaper(int index)
  {
    // Chooses between handing the image to another app and writing it directly: Gingerbread or
    // later, or a device for which WallpaperSupport.isSupported() is true, takes the attach-intent
    // route, and anything else writes the asset bytes through WallpaperManager.
    if (wallpaperAllowed)
    {
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isSupported())
      {
        attachWallpaperIntent(index);
      }
      else
      {
        // Pump the image content onto the system wallpaper
        String filename = getAssetPath(index);
        if (filename != "")
        {
          try
          {
            // The actual toast is emitted when WALLPAPER_CHANGED is received
            wallpaperPending = true;
            // The asset stream is read straight from the APK, so this route needs neither a copy
            // on storage nor a MediaStore entry.
            InputStream is = getResources().getAssets().open(filename);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try
            {
              manager.setStream(is);
            }
            finally
            {
              // The stream is closed even when setStream throws, and the exception still reaches
              // the IOException handler below.
              is.close();
            }
            getActivityTitleForAnalytics();
          }
          catch (IOException e)
          {
            wallpaperPending = false; // Did not work - stop waiting for WALLPAPER_CHANGED
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }      
        }
      }
    }
  }
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  private void attachWallpaperIntent(int index)
  {
    if (wallpaperAllowed)
    {
      // Needs write access to external storage, since the image is copied to a public folder
      // first; callers reach this only after that permission is granted.
      String filename = getAssetPath(index);
      if (filename != "")
      {
        Uri pictureFileUri = copyAssetToPictures(index, wallpaperAllowed);
        // A null file URI skips the MediaStore step, so either failure leads to the failure toast
        // in the else branch at the bottom.
        Uri pictureContentUri = (pictureFileUri == null) ? null : insertImageIntoMediaStore(this, new File(pictureFileUri.getPath()));
 
        if (pictureContentUri != null)
        {
          Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          // The MIME type goes both into the intent's type and into a "mimeType" extra. The URI
          // grant flags let the receiving app open the MediaStore item.
          wallpaperIntent.setDataAndType(pictureContentUri, "image/*");
          wallpaperIntent.putExtra("mimeType", "image/*");
          wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          
          // Spawn an external activity showing the user all the apps that can process this request:
          final Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK opens the chooser in a task of its own, separate from this activity's task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
          getActivityTitleForAnalytics();
          try
          {
            // ActivityNotFoundException means no app accepts ATTACH_DATA. The fallback then tries
            // the live wallpaper picker, and if there is none it writes the asset directly to
            // WallpaperManager, as setWallpaper does on older releases.
            startActivity(chooserIntent);
          }
          catch (android.content.ActivityNotFoundException e)
          {
            // Handle lack of a suitable activity for the "attach" intent
            if (WallpaperSupport.hasLiveWallpaperPicker())
            {
              WallpaperSupport.openLiveWallpaperPicker(this);
            }
            else
            {
              // Fall back to cramming the image into the system wallpaper
              try
              {
                // The outer catch swallows a NullPointerException from this fallback write, so the
                // user sees no message in that case.
                if (filename != "")
                {
                  try
                  {
                    // The actual toast is emitted when WALLPAPER_CHANGED is received
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(filename);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try
                    {
                      manager.setStream(is);
                    }
                    finally
                    {
                      is.close();
                    }
                    getActivityTitleForAnalytics();
                  }
                  catch (IOException e2)
                  {
                    wallpaperPending = false; // Did not work - stop waiting for WALLPAPER_CHANGED
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }      
                }
              }
              catch (NullPointerException e2)
              {
                // Nothing to do here
              }
            }
          }
        }
        else
        {
          // The copy or its MediaStore entry failed, so there is no image to offer.
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }
  }  
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public final void handle(int position)
  {
    // Starts the detail activity for the tapped position, passed as the "index_position" extra.
    // The class is looked up by name, so if it cannot be found nothing happens and no error is
    // shown.
    Class<?> target;
    try
    {
      
      target = Class.forName("com.mivorio.dev230101.app331092.Gallery33937_Content");
      Intent i = new Intent(Gallery33937.this, target);
      // CLEAR_TOP clears any activities above an existing instance of the detail activity, so
      // repeated taps do not keep stacking detail screens.
      i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      i.putExtra("index_position", position);
      ActivityLauncher.launch(Gallery33937.this, i);
    }
    catch (ClassNotFoundException e)
    {
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  protected String getActivityTitleForAnalytics()
  {
    // Also called on each wallpaper route after the wallpaper is handed off; its result is not
    // used there.
    return getString(R.string.Gallery33937_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Photo Index";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }
  
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public String[] getParentClassNamesArray()
  {
    // The parent activity names come from a shared resource array, not from this class.
    return getResources().getStringArray(R.array.activity_000_classes);
  }  
  
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  protected boolean isDetailActivity()
  {
    // If this is a detail view of an item, this should usually be true: 
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    // The "material" argument is passed straight to the shared helper; this class gives it no
    // other meaning.
    return navigationHelper.isReachable(this, "material");
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onBackPressed() 
 {
        super.onBackPressed();
  }    

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id carries the adapter position set in onCreateContextMenu. The group id picks the
    // action: 1 sets the wallpaper, 3 shares. A position of NO_POSITION falls through to the
    // superclass.
    int position = item.getItemId();
    // NO_POSITION is -1, which ThumbnailHolder gets from getAdapterPosition when the item's
    // position is unknown.
    if (position != RecyclerView.NO_POSITION)
    {
      switch (item.getGroupId())
      {
        case 1:
          if (wallpaperAllowed)
          {
            // Code 2 is the one onRequestPermissionsResult checks, and pendingItemPosition is
            // stored before the request so that the grant can finish the wallpaper action for the
            // right photo.
            permissionRequestCode = 2;
            pendingItemPosition = position;
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
              // The rationale dialog only explains why the permission is needed. The system
              // request is made only if the user presses OK, and Cancel leaves the wallpaper
              // unset.
              if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
                {
                  @Override
                  public final void onClick(DialogInterface dialog, int which)
                  {
                    if (which == DialogInterface.BUTTON_POSITIVE)
                    {
                      ActivityCompat.requestPermissions(Gallery33937.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 
                          permissionRequestCode);
                    }
                  }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage(getString(R.string.file_save_permission_request))
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
                
              }
              else
              {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);                    
              }
            }
            else
            {
              // With the permission already granted, the wallpaper is set at once with no dialog.
              setWallpaper(pendingItemPosition);
            }
          }
          return true;
        
        case 2:
          // onCreateContextMenu never adds group 2, so this case only consumes such an item
          // without doing anything.
          return true;

        case 3:
          if (shareAllowed)
          {
            Intent chooseIntent = null;
            // This repeats the outer shareAllowed check; chooseIntent stays null, and nothing
            // starts, when the asset path is empty.
            if (shareAllowed)
            {
              Intent sendIntent = new Intent(Intent.ACTION_SEND);
              sendIntent.setType("image/jpeg");
              
              String filename = getAssetPath(position);
              if (filename != "")
              {
                // The share URI is the FileAssetProvider authority followed by the asset path, so
                // the receiving app reads the image through that provider and not from a file on
                // storage. The type is always set to image/jpeg, whatever the asset's extension.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app331092.provider.FileAssetProvider/" + filename));
                chooseIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
              }
            }
            
            if (chooseIntent != null)
            {
              startActivity(chooseIntent);
            }
          }
          return true;
    
        default:
          break;
      }
      
    }
    return super.onContextItemSelected(item); 
  }
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    // The receiver is registered in onCreate and unregistered in onDestroy, so it listens for the
    // whole life of the activity, including while it is in the background.
    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperReceiver, wallpaperFilter);
    
    // themeId starts at -1 and is resolved only once per instance.
    if (themeId == -1)
    {
      themeId = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Gallery33937_activity_title);

    recyclerView = findViewById(R.id.recycler);
    if (recyclerView != null)
    {
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
  
      // The column width starts at a third of the shorter screen side, and columns are added until
      // they fill the width. On a 1080x1920 display this gives 360, which fits exactly 3 times, so
      // there are 3 columns of 360. On a 1000x1800 display it gives 333, which fits 3 times with a
      // remainder, so there are 4 columns and the width is recomputed as 1000/4 = 250.
      columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / columnWidth;
      if (columnCount < (double) display.getWidth() / columnWidth)
      {
        columnCount += 1;
      }
      columnWidth = display.getWidth() / columnCount;
      
      // setHasFixedSize suits this grid because its item count comes from a fixed resource array.
      recyclerView.setHasFixedSize(true);
      switch (layoutType)
      {
        case 0:
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1:
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
    
      }
      
      recyclerView.setLayoutManager(layoutManager);
      // The activity is passed as the IntCallback, so a tap on a thumbnail calls handle with the
      // adapter position.
      adapter = new PhotoAdapter(this, columnWidth, this);
      if (layoutType == 1)
      {
        // Spacing is added only in grid mode; the 4 is passed straight to GridSpacingDecoration.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
      }
      recyclerView.setAdapter(adapter);
    }

    AdLoader.load(this, findViewById(R.id.contentAdLayout));
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    return super.onCreateOptionsMenu(menu);
  }  
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    // Loads the ad into the same container used by onCreate, after the superclass's own
    // delayed-load handling.
    AdLoader.load(this, findViewById(R.id.contentAdLayout));
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
    // would throw IllegalArgumentException.
    unregisterReceiver(wallpaperReceiver);
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Handle item selection
    switch (item.getItemId()) 
    {
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onPause()
  {
    super.onPause();
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
  {
    switch (requestCode) 
    {
      case 2:  
      {
        // If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        {
          setWallpaper(pendingItemPosition);
        }
        return;
      }  
  
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onResume()
  {
    super.onResume();
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onStart()
  {
    super.onStart();
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  public void onStop() 
  {
    super.onStop();
  }

  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  public static final class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
      /**
       * CaptionManager.getInstance is called once per adapter, and bound views read thumbnails
       * from it through get with a loader.
       */
      private CaptionManager imageCache = null;
      private final LayoutInflater inflater;
      int fileArrayId = R.array.Gallery33937_photo_index_files;
      String[] fileNames;
      Resources resources;
       
      private int thumbnailSize;
      private IntCallback clickListener;
      
      public PhotoAdapter(Context context, int thumbnailSize, IntCallback clickListener)
      {
        this.inflater = LayoutInflater.from(context);
        this.imageCache = CaptionManager.getInstance(context);
        resources = context.getResources();
        // The item count is this array's length, so any position produced by the grid is a valid
        // index into it.
        fileNames = resources.getStringArray(fileArrayId);
        this.thumbnailSize = thumbnailSize;
        this.clickListener = clickListener;
      }      
 
      @Override
      public final int getItemCount()
      {
          return fileNames.length;
      }
 
      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
      {
          final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
          if (thumbnailHolder != null)
          {
            if (thumbnailHolder.thumbnail != null)
            {
              // This is the same folder prefix getAssetPath uses, but the name comes from the
              // index array here, not from the photo array used for wallpaper and sharing.
              String assetUri = "Gallery33937/gallery_0/" + fileNames[position];
              final ThumbnailLoader loader = new ThumbnailLoader(thumbnailHolder.thumbnail, assetUri);
              // The tag records which asset the view is now showing, so a recycled view is marked
              // for its new position. A cache hit shows the drawable at once and clears the tag. A
              // miss leaves the tag set and lets the loader fill the view later.
              thumbnailHolder.thumbnail.setTag(assetUri);
              
              // A null result means the asset is still being loaded
              BitmapDrawable drawable = imageCache.get(assetUri, loader);
              if (drawable != null)
              {
                thumbnailHolder.thumbnail.setImageDrawable(drawable);
                thumbnailHolder.thumbnail.setTag(null);
              }
            }
          }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
      {
          // Each cell is inflated from the parent's own context and attached later by
          // RecyclerView, which is why attachToRoot is false.
          View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
          return new ThumbnailHolder(view, thumbnailSize, clickListener);        
      }
      
      public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
      {
        ImageView thumbnail = null; 
        private IntCallback listener;

        public ThumbnailHolder(View itemView, int thumbSize, IntCallback clickListener) 
        {
            super(itemView);
            this.listener = clickListener;
            itemView.setOnClickListener(this);
            
            // The context-menu listener is attached only when wallpaper or share is allowed, so
            // with both off a long press opens no menu.
            if (wallpaperAllowed || shareAllowed)
            {
              itemView.setOnCreateContextMenuListener(this);
            }
            
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null)
            {
              // Every thumbnail is forced to a thumbSize square, which makes the cells line up
              // with the column width set in onCreate.
              thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            }
        }
        @Override
        public final void onClick(View view)
        {
          if (listener != null)
          {
            // The position is read on each click, not stored when the holder is bound, so it stays
            // correct after items move. It may be NO_POSITION (-1), which is passed on unchanged.
            final int position = getAdapterPosition();
            listener.handle(position);
          }
        }
        
        @Override
        public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
          final int position = getAdapterPosition();
          menu.setHeaderTitle(R.string.photo_context_menu_title);
          if (wallpaperAllowed)
          {
            // The item id carries the adapter position, and the group id (1 for wallpaper, 3 for
            // share) is what onContextItemSelected switches on.
            menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
          }
          if (shareAllowed)
          {
            menu.add(3, position, 0, R.string.photo_context_menu_share);
          }
        }
      }
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  @Override
  protected void setContentView() 
  {
      // Set up the content view:
      setContentView(R.layout.photo_index_main);
  }
  
  //------------------------------------------------------------------------------------------------------------------------------------------
  //
  final class WallpaperReceiver extends BroadcastReceiver
  {
    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
      // Wallpaper changes not started by a direct write from this activity find the flag false and
      // are ignored.
      if (wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
}
