/*
 * Opens the prepare-puzzle popup from the library for the puzzle id last stored in preferences. A
 * click plays the click sound and selects lastPodId as the current puzzle. It then shows the popup
 * in container, with a LibraryItemListener bound to the activity as its callback.
 */
package app.collection.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.PreparePuzzlePopup;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public final class LibraryPromptClickListener implements View.OnClickListener {

    public final LibraryActivity activity;
    public final ViewGroup container;

    public LibraryPromptClickListener(final LibraryActivity activity,
                                      final ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        // Keeps at most one prepare popup per open state. Once it is shown, clicks are ignored
        // until collectionReady is true again.
        if (activity.collectionReady) {
            SettingsManager.getInstance().playSound(activity.getApplicationContext(),
                    SettingsManager.getInstance().preferences.clickSound);
            SettingsManager.getInstance().selectPuzzle(activity.getApplicationContext(),
                    SettingsManager.getInstance().preferences.lastPodId);
            // The popup gets the shared statistics object. This class never sets collectionReady
            // back to true.
            new PreparePuzzlePopup(LayoutInflater.from(activity.getApplicationContext()),
                    SettingsManager.getInstance().statistics,
                    new LibraryItemListener(activity))
                    .show(container);
            // The flag is cleared after show, so an exception thrown while building or showing the
            // popup leaves the gate open for another click.
            activity.collectionReady = false;
        }
    }
}
