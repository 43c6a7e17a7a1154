/*
 * Confirms the level chosen in a PreparePuzzlePopup. It stores the level on the puzzle together
 * with the default rotation from settings, reports it through the popup's callback, and then hides
 * the popup. The puzzle is updated before the callback runs.
 */
package app.puzzle.ui.dialog;

import android.view.View;

import app.puzzle.data.Puzzle;
import app.puzzle.settings.SettingsManager;

public final class PopupDismissClickListener implements View.OnClickListener {
    public final PreparePuzzlePopup popup;
    public final Puzzle holder;

    public PopupDismissClickListener(PreparePuzzlePopup popup, Puzzle holder) {
        this.popup = popup;
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        this.holder.setCompleted(SettingsManager.getInstance().preferences.defaultRotation, this.popup.selectedLevel);
        this.popup.callback.onProgress(this.popup.selectedLevel);
        this.popup.hide();
    }
}
