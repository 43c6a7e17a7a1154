/*
 * On click, sets the catalog's own collection as the selected collection and opens
 * OwnCollectionActivity for a result. The selection is written directly into the catalog's
 * collection lists before the start call.
 */
package app.collection.ui;

import android.content.Intent;
import android.view.View;

import app.puzzle.data.OwnCollection;
import app.puzzle.settings.PuzzleCatalog;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public final class OpenCollectionClickListener implements View.OnClickListener {

    public final LibraryActivity activity;

    public OpenCollectionClickListener(final LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        PuzzleCatalog catalog = SettingsManager.getInstance().catalog;
        OwnCollection ownCollection = SettingsManager.getInstance().catalog.getOwnCollection();
        catalog.collectionLists.selectedCollection = ownCollection;
        // Request code 66 identifies this launch when the result reaches LibraryActivity's
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, OwnCollectionActivity.class), 66);
    }
}
