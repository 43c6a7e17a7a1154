/*
 * Slides the options bar into view on the UI thread. It makes the panel root visible, sets
 * optionsVisible, re-pins the bar inside its parent ConstraintLayout with an animated transition
 * and fades the main button out over 100 ms.
 */
package app.graphics;

import android.os.Build;
import android.transition.TransitionManager;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public final class ShowOptionsBarRunnable implements Runnable {
    public final ControlPanel panel;

    public ShowOptionsBarRunnable(ControlPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        ControlPanel panel = this.panel;
        // If the bar is already up, nothing happens, so repeated posts from quick clicks have no
        // effect.
        if (!panel.optionsVisible) {
            panel.root.setVisibility(View.VISIBLE);
            panel.optionsVisible = true;
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) panel.root.getParent());
            constraintSet.clear(R.id.barraOpcionsConstraintLayout, 4);
            // Side 4 is BOTTOM, 3 is TOP and id 0 is the parent, so the bar's top is pinned to the
            // parent's top, the reverse of HideOptionsBarRunnable.
            constraintSet.connect(R.id.barraOpcionsConstraintLayout, 3, 0, 3);
            if (Build.VERSION.SDK_INT >= 19) {
                // Must come before applyTo so the constraint change is animated. TransitionManager
                // exists only from API 19, so older devices move the bar without animation.
                TransitionManager.beginDelayedTransition((ConstraintLayout) panel.root.getParent());
            }
            constraintSet.applyTo((ConstraintLayout) panel.root.getParent());
            panel.mainButton.animate().setDuration(100).alpha(0.0f);
        }
    }
}
