/*
 * Selects the collection with id 000 through SettingsManager, using the application context, then
 * opens OwnCollectionActivity with request code 66.
 */
package app.collection.ui;

import android.content.Intent;
import android.view.View;

import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public final class OwnCollectionOpenClickListener implements View.OnClickListener {

    public final LibraryActivity activity;

    public OwnCollectionOpenClickListener(final LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        SettingsManager.getInstance().setSelectedCollection(activity.getApplicationContext(), "000");
        // OpenCollectionClickListener uses the same code 66, so LibraryActivity cannot tell these
        // two launches apart by request code.
        activity.startActivityForResult(new Intent(activity, OwnCollectionActivity.class), 66);
    }
}
