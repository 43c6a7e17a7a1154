/*
 * Sets up crash reporting, analytics and ads, loads the saved settings, and reports several
 * preference flags to analytics as user properties. It then measures the display and stores its
 * size, orientation, status bar and navigation bar heights, and usable width in the static fields
 * of ScreenMetrics, which other code reads. Settings must be loaded before any preference is read,
 * because both the ad manager and the analytics properties depend on them. onConfigurationChanged
 * repeats the measurement when the configuration changes. attachBaseContext installs MultiDex
 * before onCreate runs.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.main;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;

import app.puzzle.settings.NoOpListener;
import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyrolia.jigsaw.puzzle.photo.free.utils.AppOpenManager;

import java.util.Arrays;
import java.util.List;

/**
 * Application class: initializes analytics, ads, settings and the screen metrics.
 */
public class AppClass extends Application {

    public static final int DEFAULT_MODE = 0;

    /**
     * Program entry point
     */
    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseCrashlytics.getInstance();

        //Get the Analytics instance
        FirebaseAnalytics.getInstance(this);

        FirebaseApp.initializeApp(this);
        // MobileAds.initialize runs asynchronously and reports completion to
        // NoOpListener.INSTANCE, so the lines below do not wait for the ads SDK to finish
        // starting.
        MobileAds.initialize(this.getApplicationContext(), NoOpListener.INSTANCE);

        // Ad requests from the devices in this list are served as test ads.
        List<String> testDeviceIds = Arrays.asList("7B4C5DE3631DD7A786F421A8691FC7B7",
                "7CCFFBBF2F982644389992B5B2E3C513",
                "974c9a63-0bd2-4409-b879-3ab6c1525560",
                "1590CA31F311AE8DDBEE245FA7DB9536");
        // The request configuration is set before AppOpenManager is created below, so its ad
        // requests already use it.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        //Load settings
        SettingsManager.getInstance().load(this.getApplicationContext());

        //Add global app open ad listener, if enabled
        if (SettingsManager.getInstance().preferences.adsEnabled) {
            // The settings were loaded just above, so adsEnabled holds the stored value here. The
            // constructor registers the manager for activity callbacks and process lifecycle
            // events, which keeps it reachable without holding the reference here.
            new AppOpenManager(this);
        }

        //Report the feature flags to analytics
        if (SettingsManager.getInstance().preferences.drawShadows) {
            // User properties take string values, so each boolean preference is sent as "TRUE" or
            // "FALSE".
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("SHADOW_ENABLED", "TRUE");
        } else {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("SHADOW_ENABLED", "FALSE");
        }

        if (SettingsManager.getInstance().preferences.pieces3D) {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("PIECES3D", "TRUE");
        } else {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("PIECES3D", "FALSE");
        }

        if (SettingsManager.getInstance().preferences.flashJoining) {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("FLASH_PIECES", "TRUE");
        } else {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("FLASH_PIECES", "FALSE");
        }

        if (SettingsManager.getInstance().preferences.blockPieces) {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("LOCK_PIECES", "TRUE");
        } else {
            FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("LOCK_PIECES", "FALSE");
        }

        // Concatenating with "" turns the numeric preference into its text form, so a value of 1.5
        // is sent as "1.5".
        FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("INITIAL_SCREEN_SIZE", (""+SettingsManager.getInstance().preferences.initialArea));
        FirebaseAnalytics.getInstance(this.getApplicationContext()).setUserProperty("AREA_MULT", (""+SettingsManager.getInstance().preferences.areaMult));

        // Load screen infos
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // If getSystemService returns null, the fallback branch reads the width and height from
        // the resources' display metrics instead.
        if(wm != null)
        {
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            // On API 17 and higher, getRealSize returns the full physical size including system
            // bars. The older getSize excludes them, so the stored width and height differ in
            // meaning across API levels.
            if (Build.VERSION.SDK_INT >= 17) {
                // getting real size
                display.getRealSize(outPoint);
            } else {
                // size without the system decorations
                display.getSize(outPoint);
            }

            // Landscape when the display is wider than tall
            int w, h;
            // Orientation comes from the measured size: 2340x1080 gives landscape, 1080x2340 gives
            // portrait, and a square display counts as portrait.
            if (outPoint.x > outPoint.y) {
                ScreenMetrics.isLandscape = true;
            } else {
                ScreenMetrics.isLandscape = false;
            }
            w = outPoint.x;
            h = outPoint.y;
            ScreenMetrics.width = w;
            ScreenMetrics.height = h;
        }else {
            // This path does not set isLandscape, so the bar lookups below use whatever value
            // ScreenMetrics already held.
            ScreenMetrics.width = getResources().getDisplayMetrics().widthPixels;
            ScreenMetrics.height = getResources().getDisplayMetrics().heightPixels;
        }

        // getIdentifier looks up the platform dimension by name in the "android" package and
        // returns 0 when it does not exist.
        int resourceId;
        if(ScreenMetrics.isLandscape)
            resourceId = getResources().getIdentifier("status_bar_height_landscape", "dimen", "android");
        else
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the resource is missing, statusBarHeight keeps its previous value instead of being
        // reset.
        if (resourceId > 0) {
            ScreenMetrics.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if(ScreenMetrics.isLandscape)
            resourceId = getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        else
            resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ScreenMetrics.navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // In landscape, both bar heights are subtracted from the full width. For example, width
        // 2340, navigation bar 126 and status bar 63 give a usable width of 2151. In portrait, the
        // usable width is the full width.
        if(ScreenMetrics.isLandscape) {
            ScreenMetrics.usableWidth = ScreenMetrics.width - ScreenMetrics.navigationBarHeight - ScreenMetrics.statusBarHeight;
            int h = ScreenMetrics.height;
            Float ratio = ScreenMetrics.ratio;
        }else
        {
            int h = ScreenMetrics.height;
            int navigationBarHeight = ScreenMetrics.navigationBarHeight;
            int statusBarHeight = ScreenMetrics.statusBarHeight;
            Float ratio = ScreenMetrics.ratio;
            ScreenMetrics.usableWidth = ScreenMetrics.width;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        // Checks the orientation of the screen
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The orientation comes from the new configuration rather than from comparing
            // dimensions, so any value other than portrait, including undefined, counts as
            // landscape.
            ScreenMetrics.isLandscape = false;
        } else {
            ScreenMetrics.isLandscape = true;
        }

        // The display is measured again because its width and height swap after rotation.
        WindowManager wm = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if(wm != null)
        {
            Point outPoint = new Point();
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                // getting real size
                display.getRealSize(outPoint);
            } else {
                // size without the system decorations
                display.getSize(outPoint);
            }

            int w, h;
            w = outPoint.x;
            h = outPoint.y;
            ScreenMetrics.width = w;
            ScreenMetrics.height = h;
        }else {
            ScreenMetrics.width = getResources().getDisplayMetrics().widthPixels;
            ScreenMetrics.height = getResources().getDisplayMetrics().heightPixels;
        }
        // The bar heights are looked up again with the new orientation, because landscape and
        // portrait use different platform dimensions.
        int resourceId;
        if(ScreenMetrics.isLandscape)
            resourceId = getResources().getIdentifier("status_bar_height_landscape", "dimen", "android");
        else
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ScreenMetrics.statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        if(ScreenMetrics.isLandscape)
            resourceId = getResources().getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        else
            resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            ScreenMetrics.navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // The usable width follows the same rule as in onCreate, using the values just recomputed.
        if(ScreenMetrics.isLandscape) {
            ScreenMetrics.usableWidth = ScreenMetrics.width - ScreenMetrics.navigationBarHeight - ScreenMetrics.statusBarHeight;
            int h = ScreenMetrics.height;
            Float ratio = ScreenMetrics.ratio;
        }else
        {
            int h = ScreenMetrics.height;
            int navigationBarHeight = ScreenMetrics.navigationBarHeight;
            int statusBarHeight = ScreenMetrics.statusBarHeight;
            Float ratio = ScreenMetrics.ratio;
            ScreenMetrics.usableWidth = ScreenMetrics.width;
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded by the initialization code above.
        MultiDex.install(this);
    }
}
