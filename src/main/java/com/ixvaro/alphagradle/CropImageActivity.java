/*
 * Previews a bundled texture image under a choice of photo filters, crops it to a chosen aspect
 * ratio, and either sets the crop as the wallpaper or saves the filtered image after a rewarded
 * video. An ImageLoadTask with index -1 decodes the image and builds filter thumbnails off the
 * main thread, then fills the shared filters list shown by the picker. Each picker change starts
 * another task that filters a copy of originalBitmap into previewBitmap and shows it with the
 * previous crop rectangle. Cropping ends in onCropImageComplete; saving passes the reward flag and
 * a storage permission check.
 */
package com.ixvaro.alphagradle;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvaro.garden.R;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.DSVOrientation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CropImageActivity extends androidx.appcompat.app.AppCompatActivity implements CropImageView.OnCropImageCompleteListener, DiscreteScrollView.OnItemChangedListener<FilterAdapter.FilterItem> {
    static {
        // The photofilters library's filter processing runs in native code from this library, so
        // it is loaded once when the class is first used, before any task calls processFilter.
        System.loadLibrary("NativeImageProcessor");
    }

    String logTag = "CropImageActivity";
    Context context;
    CropImageView cropImageView;
    /**
     * Full-size decoded image, written by the index -1 task on a worker thread and read, never
     * modified, by every later filter task.
     */
    Bitmap originalBitmap;
    /**
     * Latest filtered image; it stays null until the first filter task finishes, and both the crop
     * ratio menu and saveImage read it.
     */
    Bitmap previewBitmap;
    int packageNameLength;
    Point screenSize;

    int  itemId;
    /**
     * Captured before a filter change and reapplied once the new bitmap is set, so switching
     * filters keeps the user's crop.
     */
    private Rect cropRect;
    /**
     * Only the most recent filter task is tracked; onCurrentItemChanged cancels it before starting
     * the next one.
     */
    private WeakReference<ImageLoadTask> processingTask;
    private FirebaseAnalytics analytics;

    // Variables for filter options
    private DiscreteScrollView filterPicker;
    /**
     * Filled on the main thread by the index -1 task's onPostExecute and read in doInBackground by
     * filter tasks to pick the filter at their index; FilterAdapter is built over this same list
     * instance.
     */
    private List<com.zomato.photofilters.utils.ThumbnailItem> filters;
    private FilterAdapter filterAdapter;

    String imagePath = com.alivewallpaperappinfo.AppInfo.getSaveFolder();
    String fileName = "";
    String assetPrefix = "texture/a";
    String fileExtension = ".jpg";
    public LinearLayout container = null;

    // Ad Objects
    private AdView adView = null;
    private RewardedVideoAd rewardedVideoAd = null;
    private boolean rewarded = false;

    /**
     * Position in the crop ratio cycle of the menu_crop item, naming the ratio now applied: 0
     * screen ratio, 1 square, 2 the image's own ratio.
     */
    int cropState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.crop_image_activity);

        packageNameLength = getPackageName().length();
        screenSize = AppUtils.getScreenSize(this);
        filters = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to item 0, so the file name becomes texture/a0.jpg.
            itemId = intent.getIntExtra("itemID", 0);

            //keep the original bitmap in memory
            fileName = assetPrefix + itemId + fileExtension;
            // Index -1 marks the initial load. The views used by its onPostExecute are assigned
            // below first, because onPostExecute is delivered on this main thread only after
            // onCreate returns.
            new ImageLoadTask(-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            cropImageView = findViewById(R.id.cropImageView);
            cropImageView.setOnCropImageCompleteListener(this);

            CropImageOptions options = new CropImageOptions();

            options.scaleType = CropImageView.ScaleType.FIT_CENTER;
            options.cropShape = CropImageView.CropShape.RECTANGLE;
            // Using the screen's width and height as the ratio makes the crop frame match the
            // screen shape; for example, 1080 by 1920 gives a 9:16 frame.
            options.aspectRatioX = screenSize.x;
            options.aspectRatioY = screenSize.y;
            options.autoZoomEnabled = true;
            cropImageView.setScaleType(options.scaleType);
            cropImageView.setCropShape(options.cropShape);
            cropImageView.setAspectRatio(options.aspectRatioX, options.aspectRatioY);
            cropImageView.setAutoZoomEnabled(options.autoZoomEnabled);

            filterPicker = findViewById(R.id.filter_picker);
            filterAdapter = new FilterAdapter(filters);
            filterPicker.setOrientation(DSVOrientation.HORIZONTAL);
            filterPicker.setAdapter(filterAdapter);
            filterPicker.addOnItemChangedListener(this);
            filterPicker.setItemTransitionTimeMillis(200);
            // Items away from the center of the picker shrink down to 75% scale.
            filterPicker.setItemTransformer(new com.yarolegovich.discretescrollview.transform.ScaleTransformer.Builder()
                    .setMinScale(0.75f)
                    .build());

            analytics = FirebaseAnalytics.getInstance(this);
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);

            loadRewardedAd();
        }

    }

    @Override
    public void onCurrentItemChanged(FilterAdapter.FilterItem item, int position) {
        // remember the crop area
        cropRect = cropImageView.getCropRect();

        // apply the selected filter in background
        // Cancel any earlier filter task. onPostExecute skips cancelled tasks, so only the latest
        // selection is shown.
        ImageLoadTask oldTask = processingTask != null ? processingTask.get() : null;
        if (oldTask != null) {
            oldTask.cancel(true);
        }
        ImageLoadTask task = new ImageLoadTask(position);
        processingTask = new WeakReference<>(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        // The rewarded ad is resumed before the superclass call and paused before it in onPause,
        // while the banner resumes only after it.
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume(this);
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onPause() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause(this);
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy(this);
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Event names are select_ plus the content type, so the calls below log select_image and
     * select_save, named a plus the item id.
     */
    private void logSelectEvent(String contentType, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putString("name", itemName);
        analytics.logEvent("select_" + contentType, bundle);
    }

    public void cropWallpaper(View v) {
        // Only the crop button starts a crop; any other view passed here is ignored.
        if (v.getId() == R.id.wp_crop_button) {
            // The result arrives later in onCropImageComplete(CropImageView, CropImageView.CropResult) below.
            cropImageView.getCroppedImageAsync();
            logSelectEvent("image", "a" + itemId);
        }
    }

    // Set Image Wallpaper
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        Bitmap bitmap = result.getBitmap();
        // The message starts as an error and becomes OK only after setBitmap returns, so a null
        // bitmap from the cropper reports the generic error.
        String msg = "Set Wallpaper error!";
        try {
            if (bitmap != null) {
                WallpaperManager manager = WallpaperManager.getInstance(this);
                manager.setBitmap(bitmap);
                msg = "OK";
            }
        } catch (IOException e) {
            msg = "IO Error!";
            e.printStackTrace();
        } catch (IllegalStateException e) {
            msg = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (SecurityException e) {
            msg = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (Exception e) {
            msg = "Set Wallpaper error!";
            e.printStackTrace();
        } finally {
            AppUtils.showToast(this, msg);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.set_wallpaper_rotate: {
                // Each press rotates the image a further 90 degrees; the crop ratio menu reads
                // this rotation to orient the image's own ratio.
                cropImageView.rotateImage(90);
                return true;
            }
            case R.id.menu_crop:
                switch (cropState) {
                    case 0: cropImageView.setAspectRatio(1, 1);
                        cropState = 1;
                        break;
                    // At 0 or 180 degrees the ratio is the preview's width to its height; at 90 or
                    // 270 the sides swap, so a 1200 by 800 preview rotated 90 degrees gets an
                    // 800:1200 frame. Any other rotation leaves the ratio as it is but still
                    // advances the state.
                    case 1: if (cropImageView.getRotatedDegrees() == 0 || cropImageView.getRotatedDegrees() == 180)
                                cropImageView.setAspectRatio(previewBitmap.getWidth(), previewBitmap.getHeight());
                            else if (cropImageView.getRotatedDegrees() == 90 || cropImageView.getRotatedDegrees() == 270)
                                cropImageView.setAspectRatio(previewBitmap.getHeight(), previewBitmap.getWidth());
                            cropState = 2;
                            break;
                    case 2: cropImageView.setAspectRatio(screenSize.x, screenSize.y);
                        cropState = 0;
                        break; // Restores to default settings
                    // An unexpected state resets to 0 without changing the ratio.
                    default: cropState = 0;
                }
                return true;

            case R.id.menu_save: {
                // rewarded is only set by onRewarded and is never cleared, so after one completed
                // video every later save in this activity skips the dialog.
                if (rewarded) {
                    saveImage();
                } else {
                    showRewardDialog();
                }
                // Logged on every save press, whether the image was saved or the dialog was shown
                // instead.
                logSelectEvent("save", "a" + itemId);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cropwp_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void saveImage() {
        if(checkStoragePermission()) {
            // Saves previewBitmap, the filtered but uncropped image, to the folder given by
            // AppInfo.
            if(AppUtils.saveBitmap(context, imagePath, previewBitmap)) {
                AppUtils.showToast(context, context.getString(R.string.saved));
            } else {
                AppUtils.showToast(context, context.getString(R.string.error));
            }
        }
    }

    private boolean checkStoragePermission() {
        boolean hasStoragePermission =
                (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getPackageName()) == PackageManager.PERMISSION_GRANTED);
        if(hasStoragePermission) {
            return true;
        } else {
            // Runtime permission requests exist from Android 6.0 on; below that only the toast is
            // shown and false is returned.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Request code 200 is matched in onRequestPermissionsResult, which retries
                // saveImage once the permission is granted.
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
            }
            AppUtils.showToast(context, context.getString(R.string.allow_permission));
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    saveImage();
                else
                    AppUtils.showToast(context, context.getString(R.string.permission_error));
                break;
        }
    }

    public void showRewardDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_watch_ads_msg);
        builder.setPositiveButton(context.getString(R.string.dialog_watch_ads), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The skip check runs again at click time, as well as before the dialog is shown.
                if (AppUtils.shouldSkipAd(CropImageActivity.this))
                    return;
                // The video is shown only once it has loaded; otherwise the user gets a toast and
                // can press save again later.
                if (rewardedVideoAd.isLoaded()) {
                    rewardedVideoAd.show();
                } else {
                    AppUtils.showToast(context, context.getString(R.string.no_video_ads));
                }
            }

        });
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.showToast(context, context.getString(R.string.dialog_cancel));
            }
        });
        if (AppUtils.shouldSkipAd(this))
            return;
        builder.show();
    }

    /**
     * Every callback except onRewarded only logs; a completed reward sets the flag and saves
     * straight away.
     */
    private void loadRewardedAd() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AppUtils.logMessage(logTag, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppUtils.logMessage(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppUtils.logMessage(logTag, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppUtils.logMessage(logTag, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Save Image
                AppUtils.logMessage(logTag, "onRewarded");
                // Setting the flag before saving means that if the permission is still missing,
                // the save retried by the permission callback succeeds without another video.
                rewarded = true;
                saveImage();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppUtils.logMessage(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AppUtils.logMessage(logTag, "onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                AppUtils.logMessage(logTag, "onRewardedVideoCompleted");
            }
        });
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    /**
     * Does both background jobs of this screen: targetIndex -1 decodes the image and builds filter
     * thumbnails, and any other value filters originalBitmap with the filter at that index.
     * Results stay in the task's own fields and reach the activity only in onPostExecute, which
     * drops cancelled or failed runs.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
        private int targetIndex;
        private List<com.zomato.photofilters.utils.ThumbnailItem> loadedFilters = new ArrayList<>();
        private Bitmap filtered;

        private ImageLoadTask(int targetIndex) {
            this.targetIndex = targetIndex;
        }

        @Override
        protected Boolean doInBackground(Void... v) {
            // A task cancelled before it starts returns false, which onPostExecute treats as a
            // failure.
            if (!isCancelled()) {
                if (targetIndex != -1) {
                    // A filter task that starts before the initial load has decoded the image, or
                    // with an index past the loaded filters, does nothing.
                    if (originalBitmap == null)
                        return false;
                    if (targetIndex > filters.size() - 1)
                        return false;
                    // The filter runs on a mutable ARGB_8888 copy so originalBitmap stays
                    // unchanged for the next filter. Only onPostExecute shows the result.
                    Bitmap bitmapCopy = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    filtered = filters.get(targetIndex).filter.processFilter(bitmapCopy);
                } else {
                    // The asset is opened three times because each decode uses up its stream: once
                    // for the full image, once for bounds only, and once for the thumbnail.
                    originalBitmap = BitmapFactory.decodeStream(
                            AppUtils.openAssetStream(context, fileName, packageNameLength));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, the decode returns no bitmap and only fills
                    // outWidth and outHeight, which calculateInSampleSize reads.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeStream(AppUtils.openAssetStream(context, fileName, packageNameLength), null, options);
                    options.inSampleSize = calculateInSampleSize(options, 100, 100);
                    options.inJustDecodeBounds = false;
                    //decode a small thumbnail for the filter previews
                    Bitmap thumbnail = BitmapFactory.decodeStream(
                            AppUtils.openAssetStream(context, fileName, packageNameLength), null, options);

                    if(thumbnail == null) {
                        return false;
                    }

                    loadedFilters.clear();
                    for (com.zomato.photofilters.imageprocessors.Filter filter : com.zomato.photofilters.FilterPack.getFilterPack(CropImageActivity.this)) {

                        com.zomato.photofilters.utils.ThumbnailItem filterItem = new com.zomato.photofilters.utils.ThumbnailItem();
                        filterItem.filter = filter;
                        filterItem.filterName = filter.getName();
                        // Each filter works on a fresh mutable copy of the thumbnail, so no
                        // thumbnail carries the effects of an earlier filter.
                        filterItem.image = filter.processFilter(thumbnail.copy(Bitmap.Config.ARGB_8888, true));
                        loadedFilters.add(filterItem);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (!isCancelled() && success) {
                if (targetIndex != -1) {
                    // The crop rectangle saved before this filter was chosen is reapplied after
                    // the new bitmap replaces the old one.
                    previewBitmap = filtered;
                    cropImageView.setImageBitmap(previewBitmap);
                    cropImageView.setCropRect(cropRect);
                } else {
                    // The list is refilled in place because FilterAdapter holds this same list
                    // instance.
                    filters.clear();
                    filters.addAll(loadedFilters);
                    filterAdapter.refresh();
                    filterPicker.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request.
     * For a 1080 by 1920 image and 100 by 100, the halves are 540 and 960; the loop doubles to 2,
     * 4 and 8 and stops when 540/8 = 67 falls below 100, giving 8 and a 135 by 240 thumbnail.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images that fit within the request in both dimensions keep a sample size of 1.
        if(height > reqHeight || width > reqWidth){
            int halfHeight = height/2;
            int halfWidth = width/2;

            while((halfHeight/inSampleSize) >= reqHeight && (halfWidth/inSampleSize) >= reqWidth){
                inSampleSize *=2;
            }
        }
        return inSampleSize;
    }
}
