package com.cyrolia.jigsaw.puzzle.photo.free.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import app.puzzle.listeners.AdDismissListener;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.main.AppClass;

import java.util.Date;

/** Loads app open ads and shows them when the app moves to the foreground. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks{

    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public final AppClass application;
    public Activity currentActivity;
    /** Keep track of the time an app open ad is loaded to ensure you don't show an expired ad. */
    public long loadTime = 0;

    /**
     * Static, so the flag is shared by every instance.
     */
    public static boolean isShowingAd;

    public AppOpenManager(AppClass myApplication){
        this.application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        // Registration happens in the constructor, so creating the manager is enough for onStart
        // to be delivered.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /** Shows the ad if one isn't already showing. */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Show the ad (if available) when the app moves to foreground.
        if(SettingsManager.getInstance().preferences.adsEnabled) {
            // When an ad is shown no new load starts; loading happens only when showing is
            // skipped, and loadAd itself returns early if an unexpired ad is still held.
            if (!isShowingAd && isAdAvailable()) {
                AdDismissListener listener = new AdDismissListener(this);
                appOpenAd.setFullScreenContentCallback(listener);
                appOpenAd.show(currentActivity);
            } else {
                // Load another ad if ad is expired
                loadAd();
            }
        }
    }




    /** Request an ad. */
    public void loadAd() {
        // Do not load ad if there is an unused ad that has not expired.
        if (isAdAvailable()) {
            return;
        }

        // The callback is replaced on every request; a failed load leaves appOpenAd unchanged, so
        // the next onStart tries again.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd loaded) {
                        // Called when an app open ad has loaded.
                        appOpenAd = loaded;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Called when an app open ad has failed to load.
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(application, "ca-app-pub-0000000000000000/0000000000", request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Check if ad exists and was loaded less than four hours ago. */
    public boolean isAdAvailable() {
        // 14400000 ms = 4 h × 60 min × 60 s × 1000 ms.
        return appOpenAd != null && (new Date()).getTime() - this.loadTime < 14400000L;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracks the most recently started or resumed activity, which is where the ad is shown.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, even one that was not current.
        currentActivity = null;
    }
}
