/*
 * Reverses ShowOptionsBarRunnable on the UI thread. It clears optionsVisible and fades the main
 * button back in over 300 ms. It then moves the options bar above its parent by pinning the bar's
 * bottom to the parent's top. The panel root keeps its visibility; only its position changes.
 */
package app.graphics;

import android.os.Build;
import android.transition.TransitionManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public final class HideOptionsBarRunnable implements Runnable {
    public final ControlPanel panel;

    public HideOptionsBarRunnable(ControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        ControlPanel panel = this.panel;
        panel.optionsVisible = false;
        panel.mainButton.animate().setDuration(300).alpha(1.0f);
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) panel.root.getParent());
        constraintSet.clear(R.id.barraOpcionsConstraintLayout, 3);
        // Side 4 is BOTTOM, 3 is TOP and id 0 is the parent, so the bar ends up wholly above the
        // parent's top edge.
        constraintSet.connect(R.id.barraOpcionsConstraintLayout, 4, 0, 3);
        if (Build.VERSION.SDK_INT >= 19) {
            // Started before applyTo so the constraint change is animated. Below API 19 there is
            // no TransitionManager and the bar jumps.
            TransitionManager.beginDelayedTransition((ConstraintLayout) panel.root.getParent());
        }
        constraintSet.applyTo((ConstraintLayout) panel.root.getParent());
    }
}
