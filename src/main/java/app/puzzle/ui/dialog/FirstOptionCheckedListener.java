/*
 * Writes the toggle's new state straight into the shared UserPreferences flag, with nothing kept
 * in between.
 */
package app.puzzle.ui.dialog;

import android.widget.CompoundButton;

import app.puzzle.settings.UserPreferences;

/**
 * The options popup's flash toggle: flash pieces when they join.
 */
public final class FirstOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final UserPreferences preferences;

    public FirstOptionCheckedListener(UserPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each change overwrites the flag, so the last toggle wins, and calling this with the same
        // state twice changes nothing.
        this.preferences.flashJoining = isChecked;
    }
}
