package app.puzzle.render;

import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;

/**
 * Runnable that reloads the owning surface view's images through the scale listener's outer view.
 */
public final class RefreshTask implements Runnable {

    public RefreshTask(MySurfaceView.ScaleListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.outer.imageLoader.reload();
    }

    public final MySurfaceView.ScaleListener owner;
}
