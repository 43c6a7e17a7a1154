/*
 * Builds the in-game control bar from an inflated layout. It looks up the labels and buttons,
 * paints a gradient strip, applies the shared body font, and gives each button a listener that
 * holds this panel or the Sized screen callback. The public fields edgeStyle, optionsVisible and
 * mode are the state those listeners read and change. The show and hide runnables move the bar by
 * editing the parent ConstraintLayout.
 */
package app.graphics;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.puzzle.listeners.Sized;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public class ControlPanel {
    public final Button mainButton;
    public final View root;
    /**
     * Flipped between 1 and 2 by the shape button's listener; starts at 1.
     */
    public int edgeStyle = 1;
    /**
     * True while the options bar is up. ShowOptionsBarRunnable sets it and HideOptionsBarRunnable
     * clears it, each when it runs rather than at click time.
     */
    public boolean optionsVisible;
    public int mode;

    public ControlPanel(View controlRoot, View buttonRoot, int viewMode, Sized sizedListener) {
        root = controlRoot;

        TextView shapeLabel = controlRoot.findViewById(R.id.shapeLabel);
        TextView previewLabel = controlRoot.findViewById(R.id.previewLabel);
        TextView optionsLabel = controlRoot.findViewById(R.id.optionsLabel);
        TextView exitLabel = controlRoot.findViewById(R.id.exitLabel);
        Button shapeButton = controlRoot.findViewById(R.id.shapeButton);
        Button previewButton = controlRoot.findViewById(R.id.previewButton);
        Button optionsButton = controlRoot.findViewById(R.id.optionsButton);
        Button exitYesButton = controlRoot.findViewById(R.id.yesButton);
        mainButton = buttonRoot.findViewById(R.id.MainButtonId);

        // A viewMode of 1 maps to mode 2, and any other value maps to mode 1. The preview button
        // then cycles the mode through 1, 2 and 3.
        mode = viewMode == 1 ? 2 : 1;

        View gradientView = controlRoot.findViewById(R.id.gradientView);
        // The two colours form a left-to-right gradient with square corners.
        int[] gradientColors = new int[]{Color.parseColor("#00E873F3"), Color.parseColor("#60E873F3")};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        gradientDrawable.setCornerRadius(0.0f);
        gradientView.setBackground(gradientDrawable);

        // The labels take the shared body font only when the fonts are loaded. Otherwise they keep
        // their layout font.
        if (SettingsManager.getInstance().statistics.loaded) {
            shapeLabel.setTypeface(SettingsManager.getInstance().statistics.bodyFont);
            previewLabel.setTypeface(SettingsManager.getInstance().statistics.bodyFont);
            optionsLabel.setTypeface(SettingsManager.getInstance().statistics.bodyFont);
            exitLabel.setTypeface(SettingsManager.getInstance().statistics.bodyFont);
        }

        // The shape and exit listeners get the shape button as the view whose context supplies the
        // main looper or drawables.
        shapeButton.setOnClickListener(new ToggleEdgesClickListener(this, shapeButton));
        previewButton.setOnClickListener(new CycleModeClickListener(this, sizedListener));
        optionsButton.setOnClickListener(new ShowDialogClickListener(sizedListener));
        exitYesButton.setOnClickListener(new ExitClickListener(shapeButton, sizedListener));
        mainButton.setOnClickListener(new MainButtonClickListener(this, shapeButton));
    }

    /**
     * If the bar is up, this posts the hide to the main looper and returns true; otherwise it
     * returns false. Because the flag is cleared only when the runnable runs, a second call before
     * then also returns true and posts again.
     */
    public boolean hideOptionsIfShown() {
        if (optionsVisible) {
            new Handler(mainButton.getContext().getMainLooper())
                    .post(new HideOptionsBarRunnable(this));
            return true;
        } else {
            return false;
        }
    }
}
