package app.puzzle.render;

import app.geometry.Clock;

import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;

/**
 * Runnable that reports the finished game to the view's listener, passing the Clock.elapsed value
 * read when run() executes, not when the task was created.
 */
public final class TextureLoadTask implements Runnable {

    @Override
    public final void run() {
        view.gameListener.onSolved(Clock.elapsed);
    }

    public TextureLoadTask(MySurfaceView view) {
        this.view = view;
    }

    public final MySurfaceView view;
}
