// Stand-in for play-services-base's GoogleApiAvailability (not served). The availability check,
// isUserResolvableError and getErrorString are inherited from the served play-services-basement's
// GoogleApiAvailabilityLight; this class adds the error dialog and the make-available task.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * A dialog telling of the error, whose button opens the resolution (the store page) for
     * requestCode; null when the error has no resolution.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        // The dialog has no title and shows getErrorString's code name, where the library shows a
        // localized title and explanation.
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = getErrorResolutionIntent(activity, errorCode, TRACKING_SOURCE_DIALOG);
                    if (intent != null) {
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            Log.w("GoogleApiAvailability", "No activity resolves the error", e);
                        }
                    }
                })
                .create();
    }

    /** Succeeds when the services are available, and fails with the availability code otherwise. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        int code = isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return Tasks.forResult(null);
        }
        // Fails at once with no prompt; the library first shows its dialog and succeeds once the
        // services become available.
        return Tasks.forException(new ApiException(new Status(code, getErrorString(code))));
    }
}
