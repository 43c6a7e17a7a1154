/*
 * Handles the shape button. Each click flips the panel's edgeStyle between 1 and 2 and swaps the
 * button background to the matching edge drawable.
 */
package app.graphics;

import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public final class ToggleEdgesClickListener implements View.OnClickListener {
    public final Button button;
    public final ControlPanel panel;

    public ToggleEdgesClickListener(ControlPanel panel, Button button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        ControlPanel panel = this.panel;
        Button button = this.button;
        // Any value other than 1, including one set from elsewhere, goes back to 1 with the edges1
        // drawable.
        if (panel.edgeStyle == 1) {
            panel.edgeStyle = 2;
            button.setBackground(ContextCompat.getDrawable(button.getContext(), R.drawable.button_game_edges2));
        } else {
            panel.edgeStyle = 1;
            button.setBackground(ContextCompat.getDrawable(button.getContext(), R.drawable.button_game_edges1));
        }
    }
}
