/*
 * Shows a staggered grid of bundled drawable wallpapers, hands the selected position to
 * CropImageActivity, and manages a banner and an interstitial ad around this screen. onCreate
 * builds one WallpaperItem per slot of wallpaperIds and picks two or four columns from the screen
 * shape. It also reads two private preferences to decide whether to create the interstitial
 * helper. The banner follows the activity through resume, pause and destroy, and the options menu
 * opens external developer and privacy pages.
 */
package com.ixvaro.alphagradle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvaro.garden.R;

import java.util.ArrayList;
import java.util.List;

public class AppSetWallpaper extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Only the length of this array is read here; it sets how many wallpapers are listed (nine),
     * named a0 through a8.
     */
    public static final int[] wallpaperIds = new int[9];

    String logTag = "AppSetWallpaper";
    RecyclerView recyclerView;
    StaggeredGridLayoutManager layoutManager = null;
    WallpaperAdapter wallpaperAdapter;
    InterstitialAdHelper interstitialHelper;
    FirebaseAnalytics analytics;
    int failedAttempts;

    private List<WallpaperItem> items = new ArrayList<>();
    private AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.icon);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setContentView(R.layout.app_set_wallpaper);

        Point screenSize = AppUtils.getScreenSize(this);

        for (int i = 0; i < wallpaperIds.length; i ++) {
            // Looks up drawables a0, a1 and so on by name; getIdentifier returns 0 when no
            // drawable of that name exists, and that 0 is passed on unchanged.
            int imageId = getResources().getIdentifier("a" + i, "drawable", getPackageName());
            items.add(new WallpaperItem(imageId, screenSize.y / 2));
        }

        // Portrait-shaped screens get two columns and wider screens get four;
        // onConfigurationChanged keeps the same mapping when the orientation changes.
        if (screenSize.x < screenSize.y) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        else {
            layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        }
        wallpaperAdapter = new WallpaperAdapter(this, items);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wallpaperAdapter);

        analytics = FirebaseAnalytics.getInstance(this);

        SharedPreferences prefs = getSharedPreferences("AppShow",
                Context.MODE_PRIVATE);

        // Interstitial Ad
        long lastShownTime = AppUtils.getPreferenceLong(prefs,
                "longTime", 0L);

        // failedAttempts is read once here and is not updated by the listener below, so both
        // callbacks act on the count stored when this activity was created.
        failedAttempts = AppUtils.getPreferenceInt(prefs, "failed", 0);
        // The helper is only created when more than 60000 ms, one minute, have passed since the
        // stored time; with no stored time the default 0 always passes.
        if (System.currentTimeMillis() - lastShownTime > 60000) {
            interstitialHelper = new InterstitialAdHelper(this, new InterstitialAdHelper.Listener() {
                @Override
                public void onAdClosed() {
                    // A close that follows two or more stored failures resets the counter to 0,
                    // and every close records the time, which holds off the next interstitial for
                    // a minute.
                    if (failedAttempts >= 2)
                        AppUtils.setIntPreference(prefs, "failed", 0);
                    AppUtils.setLongPreference(prefs,
                            "longTime", System.currentTimeMillis());
                }

                @Override
                public void onAdFailed() {
                    // Each failure stores the loaded count plus one, but the time is only recorded
                    // from the second failure on: with a stored 0 the first failure writes 1 and
                    // sets no delay, then the next activity reads 1, writes 2 and starts the
                    // one-minute wait.
                    AppUtils.setIntPreference(prefs, "failed", failedAttempts + 1);
                    if (failedAttempts >= 1)
                        AppUtils.setLongPreference(prefs,
                            "longTime", System.currentTimeMillis());
                }
            });
        }

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    @Override
    protected void onPause() {
        // The banner is paused before the superclass call here and resumed after it in onResume,
        // so it is idle whenever the activity is not in the foreground.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null)
            adView.destroy();
        // interstitialHelper stays null when onCreate fell inside the one-minute window, hence the
        // check.
        if (interstitialHelper != null)
            interstitialHelper.release();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutManager.setSpanCount(4);
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            layoutManager.setSpanCount(2);
    }

    public void setWallpaper(View view) {
        // The adapter's selected position is passed on as the item id, and CropImageActivity
        // builds its asset name from it, so position 3 opens texture/a3.jpg.
        if (wallpaperAdapter.getSelectedPosition() != RecyclerView.NO_POSITION) {
            int itemId = wallpaperAdapter.getSelectedPosition();
            Intent intent = new Intent(this, CropImageActivity.class);
            intent.putExtra("itemID", itemId);
            startActivity(intent);
        } else
            AppUtils.showToast(this, "Error Setting Wallpaper! Please Select a Photo!");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_dev: {
                // Both menu entries hand a URL from AppInfo to whatever app handles ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( com.alivewallpaperappinfo.AppInfo.getDeveloperPageUrl(
                        getPackageName())));
                startActivity(intent);
                return true;
            }
            case R.id.menu_pp: {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.alivewallpaperappinfo.AppInfo.getPrivacyPolicyUrl()));
                startActivity(intent);
                return  true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setwp_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
