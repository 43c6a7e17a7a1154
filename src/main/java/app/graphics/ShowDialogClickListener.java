/*
 * Opens the options popup. It casts the screen to InGameActivity.SizedCallback and builds an
 * OptionsPopup over SettingsManager's shared statistics and preferences. A GameStartCallback wraps
 * the same callback, and the popup is shown on the callback's popupParent.
 */
package app.graphics;

import android.view.View;

import app.collection.ui.GameStartCallback;
import app.puzzle.listeners.Sized;
import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.OptionsPopup;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

public final class ShowDialogClickListener implements View.OnClickListener {
    public final Sized screen;

    public ShowDialogClickListener(Sized screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        InGameActivity.SizedCallback callback = (InGameActivity.SizedCallback) this.screen;
        new OptionsPopup(callback.popupHost, SettingsManager.getInstance().statistics,
                SettingsManager.getInstance().preferences, new GameStartCallback(callback))
                .show(callback.popupParent);
    }
}
