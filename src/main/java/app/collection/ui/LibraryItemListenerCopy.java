/*
 * Turns progress events into a started game on LibraryActivity. onStart sets collectionReady and
 * nothing else. onPieceCount, onSizeChanged and onProgress each select the last-used puzzle
 * (lastPodId from the SettingsManager preferences) with the event's value as the difficulty, and
 * then call LibraryActivity.startGame. The first two of these pass false for continuing the
 * current game, and onProgress passes true.
 */
package app.collection.ui;

import app.puzzle.listeners.ProgressListener;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public class LibraryItemListenerCopy implements ProgressListener {

    public final LibraryActivity activity;

    public LibraryItemListenerCopy(LibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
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
        // This is the only event that asks to continue the current game rather than start it
        // afresh.
        boolean continueCurrentGame = true;
        SettingsManager.getInstance().selectPuzzleWithDifficulty(
                activity.getApplicationContext(),
                SettingsManager.getInstance().preferences.lastPodId, level, continueCurrentGame);
        LibraryActivity.startGame(activity);
    }
}
