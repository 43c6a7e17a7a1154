/*
 * Handles the tap that confirms the image download error. Its only effect is one Crashlytics log
 * line that names the collection and puzzle of the holder it was built with.
 */
package app.puzzle.ui.dialog;

import app.puzzle.listeners.TapCallback;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Confirms the image download error popup. The holder's buttons stay dimmed; the failure is
 * recorded with the puzzle id.
 */
public final class PuzzleCallbackAdapter implements TapCallback {
    public final PuzzleViewHolderAdapter holder;

    public PuzzleCallbackAdapter(PuzzleViewHolderAdapter holder) {
        this.holder = holder;
    }

    @Override
    public final void onTap() {
        // The log reads ImageDownloadTask_error: followed by collectionId/puzzleId, both read from
        // the holder when the tap happens.
        FirebaseCrashlytics.getInstance().log("ImageDownloadTask_error:" + this.holder.collection.collectionId + "/" + this.holder.puzzle.puzzleId);
    }
}
