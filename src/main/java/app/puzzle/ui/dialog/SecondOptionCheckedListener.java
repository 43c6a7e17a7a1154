/*
 * Writes the toggle's state straight into the shared UserPreferences blockPieces flag, with
 * nothing else kept.
 */
package app.puzzle.ui.dialog;

import android.widget.CompoundButton;

import app.puzzle.settings.UserPreferences;

/**
 * The options popup's lock toggle: placed pieces can no longer be moved.
 */
public final class SecondOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final UserPreferences preferences;

    public SecondOptionCheckedListener(UserPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each change overwrites the flag, so repeated taps leave only the latest state.
        this.preferences.blockPieces = isChecked;
    }
}
