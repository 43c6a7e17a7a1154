/*
 * Handles the exit confirmation. On click it posts a FinishGameRunnable to the main looper of the
 * shape button's context, so the activity finishes on the UI thread after the click returns.
 */
package app.graphics;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import app.puzzle.listeners.Sized;

public final class ExitClickListener implements View.OnClickListener {
    public final Button button;
    public final Sized screen;

    public ExitClickListener(Button button, Sized screen) {
        this.button = button;
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        new Handler(this.button.getContext().getMainLooper()).post(new FinishGameRunnable(this.screen));
    }
}
