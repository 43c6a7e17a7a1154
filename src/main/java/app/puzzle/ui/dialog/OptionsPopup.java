/*
 * Settings popup with a horizontal color picker for the background theme and two toggles tied to
 * the user preferences. The static busy flag stops a second options popup from showing while one
 * is open. onYesClicked reads the current values back from the SettingsManager singleton, copies
 * them onto the running game's PageView, and then hides the popup.
 */
package app.puzzle.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collection.adapter.ColorPickerAdapter;
import app.collection.ui.GameStartCallback;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.listeners.FontSet;
import app.puzzle.listeners.Selectable;
import app.puzzle.settings.PageView;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.UserPreferences;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public class OptionsPopup extends BasePopup {
    public final Selectable listener;
    public final Button yesButton;
    /**
     * Static, so it is shared by every instance. It is set in show and cleared in onYesClicked
     * and when a game screen is created; while it is true, no options popup shows.
     */
    public static boolean busy = false;

    @SuppressLint("InflateParams")
    public OptionsPopup(LayoutInflater layoutInflater, FontSet fontSet, UserPreferences preferences, Selectable listener) {
        super(layoutInflater.getContext(), false);
        this.listener = listener;
        this.popupView = layoutInflater.inflate(R.layout.popup_options, null);
        this.blackView = layoutInflater.inflate(R.layout.popup_blackview, null);
        this.yesButton = this.popupView.findViewById(R.id.yesButton);
        RecyclerView colorsRecyclerView = this.popupView.findViewById(R.id.colorsCollection);
        ToggleButton flashToggleButton = this.popupView.findViewById(R.id.flashButton);
        ToggleButton bloqToggleButton = this.popupView.findViewById(R.id.bloqButton);
        ColorSwatch colorSelected = preferences.backgroundTheme;
        // The picker gets the same Selectable as this popup and preselects the swatch that matches
        // the stored theme, or the first swatch when none matches.
        ColorPickerAdapter colorAdapter = new ColorPickerAdapter(colorSelected, listener);

        colorsRecyclerView.setAdapter(colorAdapter);
        colorsRecyclerView.setHasFixedSize(true);

        Context context = this.yesButton.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        colorsRecyclerView.setLayoutManager(linearLayoutManager);
        // findColorIndex runs again on the same theme and returns the index the adapter already
        // chose, so the selected swatch is scrolled into view.
        colorsRecyclerView.scrollToPosition(colorAdapter.findColorIndex(preferences.backgroundTheme));
        if (fontSet.loaded) {
            this.yesButton.setTypeface(fontSet.bodyFont);
        }

        this.yesButton.setOnClickListener(this::onYesClicked);

        flashToggleButton.setChecked(preferences.flashJoining);
        // Each toggle starts from the stored value and gets a listener that holds the same
        // preferences object.
        flashToggleButton.setOnCheckedChangeListener(new FirstOptionCheckedListener(preferences));

        bloqToggleButton.setChecked(preferences.blockPieces);
        bloqToggleButton.setOnCheckedChangeListener(new SecondOptionCheckedListener(preferences));

        this.blackView.setOnClickListener(NoOpClickListener.INSTANCE);
        this.yesButton.setEnabled(false);
    }

    @Override
    public void show(ViewGroup layout) {
        // When busy is already set, the call returns without attaching anything, so this instance
        // stays off screen and its yesButton stays disabled.
        if(busy) {
            return;
        }

        busy = true;

        super.show(layout);
        this.yesButton.setEnabled(true);
    }

    public void onYesClicked(View it) {
         // The listener must be a GameStartCallback whose activity already has a surfaceView with
         // a game, or this line throws.
         final PageView pageView = ((GameStartCallback) this.listener).owner.activity.surfaceView.game;
         boolean flashJoining = SettingsManager.getInstance().preferences.flashJoining;
         boolean drawShadows = SettingsManager.getInstance().preferences.drawShadows;
         ColorSwatch color = SettingsManager.getInstance().preferences.backgroundTheme;
         pageView.flashJoining = flashJoining;
         // drawShadows is written into the smoothScroll field, and the theme color goes to both
         // backgroundColor and quadBuffers.shape.
         pageView.smoothScroll = drawShadows;
         pageView.backgroundColor = color;
         pageView.quadBuffers.shape = color;
         // Cleared before hiding, so another options popup can show while this one is still
         // animating out.
         busy = false;
         this.yesButton.setEnabled(false);
         super.hide();
    }
}
