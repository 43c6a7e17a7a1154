package app.collection.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.PreparePuzzlePopup;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public final class LibraryPromptTapListener implements View.OnClickListener {

    public final LibraryActivity activity;
    public final ViewGroup container;

    public LibraryPromptTapListener(final LibraryActivity activity,
            final ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        // Same one-popup gate as the other prompt listener, but with LibraryItemListenerCopy as
        // the callback.
        if (activity.collectionReady) {
            SettingsManager.getInstance().playSound(activity.getApplicationContext(),
                    SettingsManager.getInstance().preferences.clickSound);
            SettingsManager.getInstance().selectPuzzle(activity.getApplicationContext(),
                    SettingsManager.getInstance().preferences.lastPodId);
            new PreparePuzzlePopup(LayoutInflater.from(activity.getApplicationContext()),
                    SettingsManager.getInstance().statistics,
                    new LibraryItemListenerCopy(activity))
                    .show(container);
            // Cleared only after show, so clicks are ignored until collectionReady is set back to
            // true.
            activity.collectionReady = false;
        }
    }
}
