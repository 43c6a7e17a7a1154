package app.puzzle.render;

import app.geometry.Clock;

import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;

/**
 * Runnable that loads textures, passing the Clock.elapsedBase value read when run() executes, not
 * when the task was created.
 */
public final class TextureLoadTask implements Runnable {

    @Override
    public final void run() {
        view.imageLoader.loadTextures(Clock.elapsedBase);
    }

    public TextureLoadTask(MySurfaceView view) {
        this.view = view;
    }

    public final MySurfaceView view;
}
