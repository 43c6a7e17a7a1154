/*
 * Finishes the in-game activity reached through the screen callback, which must be an
 * InGameActivity.SizedCallback.
 */
package app.graphics;

import app.puzzle.listeners.Sized;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

public final class FinishGameRunnable implements Runnable {

    public final Sized screen;

    public FinishGameRunnable(Sized screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        ((InGameActivity.SizedCallback) screen).activity.finish();
    }
}
