/*
 * Robolectric tests of the wallpaper grid screen: nine tiles in a grid of 2 spans upright and 4 on
 * its side without recreating the activity, a set button that toasts without a selection or opens
 * the crop screen with the selected position, menu items that open the developer and privacy
 * pages, and interstitial pacing kept in the AppShow preferences. The ad layer here is the stub
 * one, which loads only when a network is active and closes a shown interstitial at once, so each
 * start either stamps longTime or counts a failure.
 */
package com.ixvaro.alphagradle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alivewallpaperappinfo.AppInfo;
import com.ixvaro.garden.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSetWallpaperTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preference file the screen writes; Robolectric gives each test a fresh
     * application, so every test starts with it empty.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("AppShow", Context.MODE_PRIVATE);

    /**
     * setup() drives the activity to resumed and visible; idling the main looper then delivers the
     * ad result the stub posts, so the ad has closed or failed before any assertion.
     */
    private ActivityController<AppSetWallpaper> start() {
        ActivityController<AppSetWallpaper> controller = Robolectric.buildActivity(AppSetWallpaper.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a tile not laid out, so only positions on
     * screen may be used.
     */
    private View tile(AppSetWallpaper activity, int position) {
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void gridShowsNineHalfScreenTilesAndRespansOnRotation() {
        ActivityController<AppSetWallpaper> controller = start();
        AppSetWallpaper activity = controller.get();
        assertEquals(9, activity.recyclerView.getAdapter().getItemCount());
        assertEquals(2, activity.layoutManager.getSpanCount());
        assertEquals(AppUtils.getScreenSize(activity).y / 2, tile(activity, 0).getLayoutParams().height);
        assertNotNull(((ImageView) tile(activity, 0)).getDrawable());

        // assertSame below shows the rotation is handled by the kept activity re-spanning its grid
        // rather than by recreating it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(4, activity.layoutManager.getSpanCount());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(2, activity.layoutManager.getSpanCount());
    }

    @Test
    public void setButtonOpensCropOfSelectedTileOrToasts() {
        AppSetWallpaper activity = start().get();
        // The set button is taken as the second child of the grid's parent, so this depends on the
        // layout's child order.
        View setButton = ((ViewGroup) activity.recyclerView.getParent()).getChildAt(1);
        setButton.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Error Setting Wallpaper! Please Select a Photo!", ShadowToast.getTextOfLatestToast());

        tile(activity, 1).performClick();
        tile(activity, 3).performClick();
        // Idling runs the item rebinds queued by the two taps before the backgrounds are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.CYAN, ((ColorDrawable) tile(activity, 3).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) tile(activity, 1).getBackground()).getColor());
        setButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries the adapter position, 3 here, not a drawable id.
        assertEquals(3, intent.getIntExtra("itemID", -1));
    }

    @Test
    public void menuOpensDeveloperAndPrivacyPages() {
        AppSetWallpaper activity = start().get();
        shadowOf(activity).clickMenuItem(R.id.menu_dev);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppInfo.getDeveloperPageUrl("com.ixvaro.garden"), intent.getDataString());
        shadowOf(activity).clickMenuItem(R.id.menu_pp);
        assertEquals(AppInfo.getPrivacyPolicyUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialIsShownAtMostOnceAMinute() {
        // Online, the first start loads, shows and closes the interstitial, which stores the close
        // time; a second start within a minute creates no helper and leaves that time unchanged.
        long before = System.currentTimeMillis();
        start();
        long stamp = prefs.getLong("longTime", 0);
        assertTrue(stamp >= before);
        assertNull(start().get().interstitialHelper);
        assertEquals(stamp, prefs.getLong("longTime", 0));
    }

    @Test
    public void failedLoadsAreCountedAndClearedByAClose() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network every load fails; one failure only counts, while the second also
        // stamps longTime.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        assertEquals(1, prefs.getInt("failed", 0));
        assertFalse(prefs.contains("longTime"));
        start();
        assertEquals(2, prefs.getInt("failed", 0));
        assertTrue(prefs.getLong("longTime", 0) > 0);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A stamp 61 s old is past the one-minute gap, so this start shows the ad and its close
        // resets the failure count to 0.
        prefs.edit().putLong("longTime", System.currentTimeMillis() - 61000).commit();
        start();
        assertEquals(0, prefs.getInt("failed", -1));
    }
}
