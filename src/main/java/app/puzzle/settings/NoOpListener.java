package app.puzzle.settings;

import com.cyrolia.jigsaw.puzzle.photo.free.main.AppClass;

/**
 * Listener singleton; its callback only reads a static field of {@link AppClass}.
 */
public final class NoOpListener implements c.b.b.b.a.y.c_2 {

    /** The only instance this class is allowed to have. */
    public static final NoOpListener INSTANCE = new NoOpListener();

    /**
     * Ignores initStatus; the body only reads AppClass.status into an unused local.
     */
    @Override
    public final void a(c.b.b.b.a.y.b_2 initStatus) {
        int status = AppClass.status;
    }
}
