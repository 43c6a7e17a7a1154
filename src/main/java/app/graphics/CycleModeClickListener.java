/*
 * Handles the preview button. It advances the panel mode 1 → 2 → 3 → 1 and then starts an expand
 * or a collapse on the page's QuadRenderer. Finally it stores the new mode in the preferences. The
 * expand and collapse are four timestamps on the renderer, each window 1000 units of Clock.elapsed
 * long. Reversing midway keeps the point already reached instead of restarting.
 */
package app.graphics;

import android.view.View;

import app.geometry.Clock;
import app.puzzle.listeners.Sized;
import app.puzzle.settings.PageView;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

public final class CycleModeClickListener implements View.OnClickListener {
    public final ControlPanel panel;
    public final Sized screen;

    public CycleModeClickListener(ControlPanel panel, Sized screen) {
        this.panel = panel;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        ControlPanel panel = this.panel;
        Sized sized = this.screen;
        int i = panel.mode;
        if (i == 1) {
            panel.mode = 2;
        } else if (i == 2) {
            panel.mode = 3;
        } else {
            panel.mode = 1;
        }
        i = panel.mode;
        // The screen must be an InGameActivity.SizedCallback; any other Sized implementation makes
        // this cast throw ClassCastException.
        PageView pageView = ((InGameActivity.SizedCallback) sized).activity.surfaceView.game;
        // The direction follows pageView.layoutState.mode, not the panel mode set above. A
        // renderer that is already expanded or collapsed is left untouched.
        if (pageView.layoutState.mode == 2) {
            QuadRenderer renderer = pageView.renderPasses;
            if (!renderer.expanded) {
                renderer.expanded = true;
                float f = Clock.elapsed;
                // A collapse still running is reversed from its current point
                if (renderer.backTo > f) {
                    // Example: a collapse with backFrom 5000 reversed at f 5300 gives forwardTo
                    // 5600 and forwardFrom 4600. That puts f 700 into the new 1000-long window,
                    // mirroring the 300 spent collapsing.
                    renderer.forwardFrom = (renderer.forwardTo = f - renderer.backFrom + f) - 1000.0f;
                } else {
                    renderer.forwardFrom = f;
                    renderer.forwardTo = f + 1000.0f;
                    renderer.backFrom = 0.0f;
                    renderer.backTo = 0.0f;
                }
            }
        } else if (pageView.layoutState.mode == 1) {
            QuadRenderer renderer = pageView.renderPasses;
            if (renderer.expanded) {
                renderer.expanded = false;
                float f2 = Clock.elapsed;
                // An expansion still running is reversed from its current point
                if (renderer.forwardTo > f2) {
                    // Same arithmetic mirrored: an expansion started at 5000 and reversed at 5300
                    // gives backTo 5600 and backFrom 4600.
                    renderer.backFrom = (renderer.backTo = f2 - renderer.forwardFrom + f2) - 1000.0f;
                } else {
                    renderer.backFrom = f2;
                    renderer.backTo = f2 + 1000.0f;
                    renderer.forwardFrom = 0.0f;
                    renderer.forwardTo = 0.0f;
                }
            }
        }
        // Only modes 1 and 2 are saved, as previewMode 0 and 1. Mode 3 leaves the stored value
        // unchanged.
        if (i == 1) {
            SettingsManager.getInstance().preferences.previewMode = 0;
        } else if (i == 2) {
            SettingsManager.getInstance().preferences.previewMode = 1;
        }
    }
}
