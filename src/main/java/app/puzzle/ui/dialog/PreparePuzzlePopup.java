/*
 * A popup for choosing how a game of the selected puzzle starts. The constructor inflates the
 * views and picks one of two modes: a super puzzle shows one fixed size, and other puzzles show a
 * size pager whose page sets selectedLevel and shows or hides continue. It wires the buttons and
 * leaves them disabled. show sets the static showed guard before attaching the popup and enabling
 * the buttons, and hide disables them and clears the guard. Each button ends in a call on the
 * ProgressListener and then hide, so the guard is always released.
 */
package app.puzzle.ui.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import app.collection.adapter.ColorConstants;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.FontSet;
import app.puzzle.listeners.ProgressListener;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

/**
 * Offered before a game of the selected puzzle: the six piece counts in a pager (a super puzzle
 * has its own single size), the rotation toggle, play, continue when the chosen level has a saved
 * game, and close. Every choice reaches the callback as a level index, never as a piece count.
 */
public class PreparePuzzlePopup extends BasePopup {
    /**
     * Static, so at most one prepare popup shows at a time. It is set in show and cleared when
     * the popup hides; LibraryActivity.onResume clears it too.
     */
    public static boolean showed = false;

    /**
     * Receives the outcome: onPieceCount for continue, onSizeChanged for a super puzzle's play,
     * and onStart for close.
     */
    public final ProgressListener callback;
    public final Puzzle puzzle;
    public final Button yesButton;
    public final Button continueButton;
    public final Button closeButton;
    public final ToggleButton rotationButton;
    /**
     * The chosen level, 0 to 5. A super puzzle keeps everything in slot 0.
     */
    public int selectedLevel;

    @SuppressLint("InflateParams")
    public PreparePuzzlePopup(LayoutInflater layoutInflater, FontSet fontSet, ProgressListener callback) {
        super(layoutInflater.getContext(), true);
        this.callback = callback;
        // The caller selected the puzzle just before building the popup.
        this.puzzle = SettingsManager.getInstance().getSelectedPuzzle(layoutInflater.getContext());

        // Inflated with no parent, so show later attaches both views to the layout it is given.
        this.popupView = layoutInflater.inflate(R.layout.popup_prepare_puzzle, null);
        this.blackView = layoutInflater.inflate(R.layout.popup_blackview, null);
        ViewPager sizePager = this.popupView.findViewById(R.id.sizePager);
        TextView superSizeLabel = this.popupView.findViewById(R.id.superSizeLabel);
        this.rotationButton = this.popupView.findViewById(R.id.rotationButton);
        this.continueButton = this.popupView.findViewById(R.id.continueButton);
        this.yesButton = this.popupView.findViewById(R.id.yesButton);
        this.closeButton = this.popupView.findViewById(R.id.closeButton);

        if (this.puzzle.superSize) {
            // One size only. Play resumes a saved game itself, so there is no continue button.
            sizePager.setVisibility(View.GONE);
            this.continueButton.setVisibility(View.GONE);
            // The label is taken from slot 0, the only slot a super puzzle uses.
            superSizeLabel.setText(this.puzzle.getPieceCountLabel(0));
            this.selectedLevel = 0;
            this.yesButton.setOnClickListener(this::onSuperSizeClicked);
        } else {
            superSizeLabel.setVisibility(View.GONE);
            sizePager.setAdapter(new ColorConstants(fontSet));
            // Starts at the level played last.
            sizePager.setCurrentItem(SettingsManager.getInstance().catalog.difficulty);
            // Calling selectLevel directly sets selectedLevel and the continue button for the
            // starting page. Setting the current item before the listener below is attached does
            // not report that page.
            selectLevel(SettingsManager.getInstance().catalog.difficulty);
            sizePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    PreparePuzzlePopup.this.selectLevel(position);
                }
            });
            // For an ordinary puzzle, play goes through PopupDismissClickListener, which is given
            // this popup and the puzzle.
            this.yesButton.setOnClickListener(new PopupDismissClickListener(this, this.puzzle));
            this.continueButton.setOnClickListener(this::onContinueClicked);
        }

        // Set before the listener is attached, so the initial state writes nothing back.
        this.rotationButton.setChecked(SettingsManager.getInstance().preferences.defaultRotation);
        this.rotationButton.setOnCheckedChangeListener(this::onRotationChanged);
        this.closeButton.setOnClickListener(this::onCloseClicked);
        // A tap on the backdrop behaves like the close button.
        this.blackView.setOnClickListener(this::onCloseClicked);

        if (fontSet.loaded) {
            superSizeLabel.setTypeface(fontSet.titleFont);
            this.rotationButton.setTypeface(fontSet.bodyFont);
            this.continueButton.setTypeface(fontSet.bodyFont);
            this.yesButton.setTypeface(fontSet.bodyFont);
            this.closeButton.setTypeface(fontSet.bodyFont);
        }

        // Taps are ignored until show has attached the views.
        setButtonsEnabled(false);
    }

    /**
     * The pager can settle past the last label, on the two empty pages, while its scroll stops
     * with "400" in the middle, so those positions mean level 5.
     */
    public void selectLevel(int position) {
        // Positions beyond the last real level are capped at squareLabels.length - 3. Continue is
        // shown only when the chosen level's move count is nonzero, which is how a saved game is
        // recognised here.
        this.selectedLevel = Math.min(position, ColorConstants.squareLabels.length - 3);
        this.continueButton.setVisibility(this.puzzle.getMoves(this.selectedLevel) != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The backdrop is included, so a tap outside the popup cannot close it while it is disabled.
     */
    public void setButtonsEnabled(boolean enabled) {
        this.rotationButton.setEnabled(enabled);
        this.continueButton.setEnabled(enabled);
        this.yesButton.setEnabled(enabled);
        this.closeButton.setEnabled(enabled);
        this.blackView.setEnabled(enabled);
    }

    public void onRotationChanged(CompoundButton button, boolean isChecked) {
        // Stored at once as the default rotation, so it outlasts this popup even when the player
        // closes without playing.
        SettingsManager.getInstance().preferences.defaultRotation = isChecked;
    }

    /**
     * Resumes the saved game of the chosen level.
     */
    public void onContinueClicked(View it) {
        // The level index is passed to onPieceCount, so the receiver must map it to a piece count
        // itself.
        this.callback.onPieceCount(this.selectedLevel);
        hide();
    }

    /**
     * A super puzzle starts or resumes in slot 0. The rotation choice is written only when there
     * is no saved game, since a saved layout keeps the rotation it was built with.
     */
    public void onSuperSizeClicked(View it) {
        if (this.puzzle.getMoves(0) == 0) {
            // The rotation choice is recorded in slot 0 through setCompleted, with level 0 as the
            // second argument.
            this.puzzle.setCompleted(SettingsManager.getInstance().preferences.defaultRotation, 0);
        }
        this.callback.onSizeChanged(0);
        hide();
    }

    /**
     * Close button and backdrop: onStart lets the caller accept taps again.
     */
    public void onCloseClicked(View it) {
        this.callback.onStart();
        hide();
    }

    @Override
    public void show(ViewGroup layout) {
        // A second popup built while one is already shown returns here and never attaches. Its
        // buttons stay disabled, so it takes no taps.
        if (showed) {
            return;
        }

        // The flag is set before super.show, so a nested call made during show already sees the
        // popup as shown.
        showed = true;

        super.show(layout);
        setButtonsEnabled(true);
    }

    @Override
    public void hide() {
        // The buttons are disabled first, so no tap reaches a handler while the views go away. The
        // flag is cleared before super.hide, so a new popup can be shown straight after.
        setButtonsEnabled(false);
        showed = false;
        super.hide();
    }
}
