package app.puzzle.render;

import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;

/**
 * Runnable that tells the owning surface view's listener, reached through the scale listener's
 * outer view, that the player has zoomed.
 */
public final class RefreshTask implements Runnable {

    public RefreshTask(MySurfaceView.ScaleListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.outer.gameListener.onZoomDiscovered();
    }

    public final MySurfaceView.ScaleListener owner;
}
