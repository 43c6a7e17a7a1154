package com.cyrolia.jigsaw.puzzle.photo.free.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import b.n.e_2;
import b.n.h;
import b.n.q;
import b.n.r;

import c.b.b.b.a.l;
import c.b.b.b.a.n;
import c.b.b.b.a.v.a_2;
import c.b.b.b.g.a.bu2;
import c.b.b.b.g.a.cd;
import c.b.b.b.g.a.du2;
import c.b.b.b.g.a.ft2;
import c.b.b.b.g.a.gt2;
import c.b.b.b.g.a.j1;
import c.b.b.b.g.a.k1;
import c.b.b.b.g.a.nn2;
import c.b.b.b.g.a.nt2;
import c.b.b.b.g.a.u;
import c.b.b.b.g.a.wt2;
import app.puzzle.listeners.AdDismissListener;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.main.AppClass;

import java.util.Date;

/** Loads app open ads and shows them when the app moves to the foreground. */
public class AppOpenManager implements h, Application.ActivityLifecycleCallbacks{

    public a_2 appOpenAd = null;
    public a_2.a_3 loadCallback;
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
        r.j.p.a(this);
    }

    /** Shows the ad if one isn't already showing. */
    @q(e_2.a_2.ON_START)
    public void onStart() {
        // Show the ad (if available) when the app moves to foreground.
        if(SettingsManager.getInstance().preferences.appOpenAdsEnabled) {
            // When an ad is shown no new load starts; loading happens only when showing is
            // skipped, and loadAd itself returns early if an unexpired ad is still held.
            if (!isShowingAd && isAdAvailable()) {
                AdDismissListener listener = new AdDismissListener(this);
                appOpenAd.a(listener);
                appOpenAd.b(currentActivity);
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
                new a_2.a_3() {
                    @Override
                    public void b(Object loaded) {
                        // Called when an app open ad has loaded.
                        appOpenAd = (a_2) loaded;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void a(l loadAdError) {
                        // Called when an app open ad has failed to load.
                    }
                };
        j1 builder = new j1();
        builder.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
        k1 request = new k1(builder);
        AppClass context = application;
        a_2.a_3 callback = loadCallback;
        n.i(context, "Context cannot be null.");
        n.i("ca-app-pub-0000000000000000/0000000000", "adUnitId cannot be null.");
        cd adapterCreator = new cd();
        ft2 requestFactory = ft2.a;
        try {
            // keeps the RemoteException handler reachable
            if (false) {
                throw (RemoteException) null;
            }
            gt2 adSize = gt2.d();
            bu2 clientApi = du2.a.c;
            u adManager = (u) new wt2(clientApi, context, adSize, "ca-app-pub-0000000000000000/0000000000", adapterCreator).d(context, false);
            nt2 orientation = new nt2(1);
            // If no ad manager is created, the request is silently not sent.
            if (adManager != null) {
                adManager.a1(orientation);
                adManager.O1(new nn2(callback, "ca-app-pub-0000000000000000/0000000000"));
                adManager.W(requestFactory.a(context, request));
            }
        } catch (RemoteException e) {
            c.b.b.b.c.a_2.b4("#007 Could not call remote method.", e);
        }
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
