/*
 * Turns progress events from a library item into a started game on LibraryActivity. onStart only
 * marks the collection ready. Each of the other three events selects the puzzle stored as
 * lastPodId in the SettingsManager preferences, using the event's number as the difficulty, and
 * then calls LibraryActivity.startGame. onPieceCount and onSizeChanged pass false for continuing
 * the current game, while onProgress passes true.
 */
package app.collection.ui;

import app.puzzle.listeners.ProgressListener;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public class LibraryItemListener implements ProgressListener {

    public final LibraryActivity activity;

    public LibraryItemListener(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Only the flag is set here; no puzzle is selected and no game is started.
        activity.collectionReady = true;
    }

    @Override
    public void onPieceCount(int pieceCount) {
        boolean continueCurrentGame = false;
        SettingsManager.getInstance().selectPuzzleWithDifficulty(
                activity.getApplicationContext(),
                SettingsManager.getInstance().preferences.lastPodId, pieceCount, continueCurrentGame);
        LibraryActivity.startGame(activity);
    }

    @Override
    public void onSizeChanged(int puzzleSize) {
        boolean continueCurrentGame = false;
        SettingsManager.getInstance().selectPuzzleWithDifficulty(
                activity.getApplicationContext(),
                SettingsManager.getInstance().preferences.lastPodId, puzzleSize, continueCurrentGame);
        LibraryActivity.startGame(activity);
    }

    @Override
    public void onProgress(int level) {
        boolean continueCurrentGame = true;
        SettingsManager.getInstance().selectPuzzleWithDifficulty(
                activity.getApplicationContext(),
                SettingsManager.getInstance().preferences.lastPodId, level, continueCurrentGame);
        LibraryActivity.startGame(activity);
    }
}
