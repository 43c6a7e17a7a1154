/*
 * Gates the image cropper on the stored write-permission flag. When the flag is set, ads are
 * turned off and the cropper opens. Otherwise a short toast reports the missing permission and
 * nothing else changes.
 */
package app.collection.ui;

import android.view.View;
import android.widget.Toast;

import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public final class WritePermissionClickListener implements View.OnClickListener {

    public final OwnCollectionActivity activity;

    public WritePermissionClickListener(final OwnCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Only the saved preference is read here; the system permission state is not queried.
        if (SettingsManager.getInstance().preferences.permissionsWriteConceded) {
            // Ads pause while the cropper is open; the crop result turns them back on.
            SettingsManager.getInstance().preferences.adsEnabled = false;
            activity.openCropper();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Read write permision not conceded",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
