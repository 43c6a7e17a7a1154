/*
 * Entry screen: a fullscreen, untitled init layout where a tap on the root goes to
 * MainToLibraryClickListener. Each onResume checks Google Play services, and for a user-resolvable
 * error it shows the error dialog with request code 33, while googlePlayServicesTries is below 2.
 * When that flow returns with a result other than OK, onActivityResult checks again and reshows
 * the dialog without counting a try. Settings are saved on every pause.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.collection.ui.BannerAdActivity;
import app.collection.ui.MainToLibraryClickListener;
import app.collection.ui.NoOpTaskListener;
import app.puzzle.settings.SettingsManager;

public class MainActivity extends BannerAdActivity {
    public static final int RESULT_NONE = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FirebaseCrashlytics.getInstance().log("MainActivity_onActivityResult");

        // The reshown dialog is not counted in googlePlayServicesTries; the superclass is called
        // for every request code.
        if (requestCode == 33) {
            if(resultCode != Activity.RESULT_OK){
                GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                int resultCodeGoogleApi = googleApiAvailability.isGooglePlayServicesAvailable(this);
                if (resultCodeGoogleApi != ConnectionResult.SUCCESS ) {
                    if(googleApiAvailability.isUserResolvableError(resultCodeGoogleApi)){
                        googleApiAvailability.getErrorDialog(this, resultCodeGoogleApi, 33).show();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onResume() {
		super.onResume();

		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

		int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                //Limitamos los intentos a 2
                if(SettingsManager.getInstance().preferences.googlePlayServicesTries<2) {
                    Dialog dialog = googleApiAvailability.getErrorDialog(this, resultCode,
                            33);
                    if (dialog != null) {
                        dialog.setTitle("title");
                        dialog.show();
                    }
                    SettingsManager.getInstance().preferences.googlePlayServicesTries++;

                    // A second route to a fix runs alongside the dialog; its outcome is passed to
                    // NoOpTaskListener.
                    Task<Void> task = googleApiAvailability.makeGooglePlayServicesAvailable(this);
                    task.addOnCompleteListener(NoOpTaskListener.INSTANCE);
                }
                // Resolvable errors return here even after the tries run out, so the toast below
                // shows only for errors the user cannot resolve.
                return;
            }
            Toast.makeText(this, googleApiAvailability.getErrorString(resultCode),
                    Toast.LENGTH_LONG).show();
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		ActionBar bar = getActionBar();
		if (bar != null)
			bar.hide();

		//Carga mínima posible
		try {
			// If this layout fails to inflate, the exception is reported to Crashlytics and the
			// alternate layout is used; both must contain initMainView for the lookup below.
			setContentView(R.layout.screen_init);
		} catch (Exception ex) {
			//Si falla, probamos con el layout alternativo
            FirebaseCrashlytics.getInstance().recordException(ex);
            setContentView(R.layout.screen_init_alt);
		}

		final ViewGroup root = (ViewGroup) findViewById(R.id.initMainView);

        root.setOnClickListener(new MainToLibraryClickListener(this));

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("event_MainActivity", null);
	}


	@Override
	public void onPause() {
		super.onPause();
		FirebaseCrashlytics.getInstance().log("MainActivity_onPause");

		// Saves shared settings, including googlePlayServicesTries, each time this screen leaves
		// the foreground.
		SettingsManager.getInstance().save(this);
	}
}
