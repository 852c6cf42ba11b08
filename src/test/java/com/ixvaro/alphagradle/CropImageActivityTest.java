/*
 * Robolectric tests of the crop screen with native graphics, so images decode and views draw real
 * pixels. Opening decodes asset texture/a<itemID>.jpg, fills the filter picker with the
 * FilterPack, shows the first filter and sets a crop window of screen ratio. Other tests pick
 * filters by scrolling, check that a slow older filter result cannot replace a newer one, cycle
 * rotation and crop ratio, set a cropped wallpaper, and save behind the stub rewarded ad or a
 * storage permission. Helpers poll the main looper because decoding, filtering and setting run off
 * the main thread.
 */
package com.ixvaro.alphagradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alivewallpaperappinfo.AppInfo;
import com.ixvaro.garden.R;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {
    /**
     * Polls up to 500 times, about 5 s, idling the main looper each round so results posted from
     * worker threads get delivered; the final assert fails if the condition never held.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * A crop rect appears only once the image has loaded, so this waits for the asynchronous open
     * to finish.
     */
    private static CropImageActivity open(int itemId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class).putExtra("itemID", itemId);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        until(() -> activity.cropImageView.getCropRect() != null);
        return activity;
    }

    // The colour at the centre of the crop view, and of asset a<itemId>.jpg through filter n.
    private static int shown(View view) {
        // Draws the whole view into an offscreen bitmap so the centre pixel can be compared with a
        // filtered asset.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int filtered(CropImageActivity activity, int itemId, int n) throws Exception {
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("texture/a" + itemId + ".jpg"));
        // For the 300x400 asset a2, pixel (150, 200) is the image centre; the filter runs on a
        // mutable ARGB_8888 copy of the decoded asset.
        return FilterPack.getFilterPack(activity).get(n).processFilter(asset.copy(Bitmap.Config.ARGB_8888, true)).getPixel(150, 200);
    }

    private static void assertScreenRatio(CropImageActivity activity) {
        Rect window = activity.cropImageView.getCropRect();
        Point screen = AppUtils.getScreenSize(activity);
        // Integer arithmetic: a 300-wide window on a 480x800 screen must be 300 * 800 / 480 = 500
        // tall.
        assertEquals(window.width() * screen.y / screen.x, window.height());
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * list() gives null while the folder does not exist yet, which counts as no files.
     */
    private static int savedFiles() {
        String[] names = new File(AppInfo.getSaveFolder()).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void opensAssetThroughFirstFilterWithScreenRatioWindow() throws Exception {
        CropImageActivity activity = open(2);
        RecyclerView picker = activity.findViewById(R.id.filter_picker);
        assertEquals(FilterPack.getFilterPack(activity).size(), picker.getAdapter().getItemCount());
        assertEquals(filtered(activity, 2, 0), shown(activity.cropImageView));
        assertScreenRatio(activity);
    }

    @Test
    public void pickedFilterIsShownAndKeepsTheWindow() throws Exception {
        CropImageActivity activity = open(1);
        Rect window = new Rect(100, 150, 200, 250);
        activity.cropImageView.setCropRect(window);
        // The private filters list backs the picker, so swapping an entry's filter changes what
        // picking that position runs.
        Field filters = CropImageActivity.class.getDeclaredField("filters");
        filters.setAccessible(true);
        ThumbnailItem item = ((List<ThumbnailItem>) filters.get(activity)).get(1);
        // started signals that filter 1 began on its worker; released lets it return, so filter 3
        // can be picked and shown while 1 is still running.
        CountDownLatch started = new CountDownLatch(1), released = new CountDownLatch(1);
        // filter 1 ends after filter 3
        item.filter = new Filter("", 0, 1, 1, 0) {
            @Override
            public Bitmap processFilter(Bitmap bitmap) {
                started.countDown();
                while (released.getCount() > 0)
                    Thread.yield();
                return bitmap;
            }
        };
        RecyclerView picker = activity.findViewById(R.id.filter_picker);
        picker.scrollToPosition(1);
        // Scrolling the picker picks a filter; waiting here makes sure filter 1 is blocked before
        // filter 3 is picked.
        started.await();
        picker.scrollToPosition(3);
        int expected = filtered(activity, 1, 3);
        until(() -> shown(activity.cropImageView) == expected);
        released.countDown();
        // An idle thread pool means the blocked filter-1 task has ended, so the checks below see
        // whether its late result replaced filter 3's.
        until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        assertEquals(expected, activity.previewBitmap.getPixel(0, 0));
        assertEquals(window, activity.cropImageView.getCropRect());
    }

    @Test
    public void rotateAndCropRatioCycle() throws Exception {
        CropImageActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.set_wallpaper_rotate);
        assertEquals(90, activity.cropImageView.getRotatedDegrees());
        // Each crop menu press moves to the next ratio: square, then the whole turned image, then
        // screen ratio again.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        Rect window = activity.cropImageView.getCropRect();
        assertEquals(window.width(), window.height());
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        // the 300x400 image, turned
        assertEquals(new Rect(0, 0, 400, 300), activity.cropImageView.getCropRect());
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertScreenRatio(activity);
    }

    @Test
    public void cropButtonSetsWallpaperAndHomeCloses() throws Exception {
        CropImageActivity activity = open(2);
        // The crop button sets the wallpaper off the main thread; the OK toast marks that it is
        // done.
        activity.cropImageView.setCropRect(new Rect(0, 0, 50, 80));
        activity.findViewById(R.id.wp_crop_button).performClick();
        until(() -> "OK".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper is exactly the 50x80 window, and its centre (25, 40) must match the
        // preview's colour.
        assertEquals(new Rect(0, 0, 50, 80), new Rect(0, 0, wallpaper.getWidth(), wallpaper.getHeight()));
        assertEquals(activity.previewBitmap.getPixel(0, 0), wallpaper.getPixel(25, 40));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_image"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveBehindRewardedAd() throws Exception {
        CropImageActivity activity = open(2);
        int saved = savedFiles();
        // Cancelling the save dialog toasts dialog_cancel and writes no file.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.dialog_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(saved, savedFiles());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Online, the stub rewarded ad loads, opens, rewards and closes at once, so the save goes
        // through and adds one file.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(saved + 1, savedFiles());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a reward, a further save writes at once without a new dialog, so the latest dialog
        // is still the earlier one.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(saved + 2, savedFiles());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_save"));
    }

    @Test
    public void saveWithoutAdOrPermission() throws Exception {
        // With no network the rewarded ad fails to load, and accepting the dialog only toasts
        // no_video_ads.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CropImageActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_video_ads), ShadowToast.getTextOfLatestToast());

        // The host grants the app each permission that its package requests.
        String[] requested = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With no permission requested the host grants none, so saveImage asks for storage with
        // request code 200 and toasts allow_permission.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        activity.saveImage();
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(activity.getString(R.string.allow_permission), ShadowToast.getTextOfLatestToast());
        // A denial toasts permission_error and saves nothing.
        activity.onRequestPermissionsResult(200, requested, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());
        int saved = savedFiles();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = requested;
        // Once the package requests the permission again it counts as granted, and a granted
        // result for code 200 saves one file.
        activity.onRequestPermissionsResult(200, requested, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(saved + 1, savedFiles());
    }
}
