package app.collection.ui;

import android.view.View;
import android.widget.Toast;

import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public final class PermissionClickListener implements View.OnClickListener {
    public final OwnCollectionActivity activity;

    public PermissionClickListener(OwnCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Pauses ads (adsEnabled) while the cropper is open; without recorded
        // storage permission, only a short toast appears and no state changes.
        if (SettingsManager.getInstance().preferences.permissionsWriteConceded) {
            SettingsManager.getInstance().preferences.adsEnabled = false;
            activity.openCropper();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Read write permision not conceded", Toast.LENGTH_SHORT).show();
        }
    }
}
