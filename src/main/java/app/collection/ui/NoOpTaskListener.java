package app.collection.ui;

import c.b.b.b.j.d_2;
import c.b.b.b.j.i;

/**
 * Only calls task.k(). It keeps no state, so the shared INSTANCE serves every caller.
 */
public final class NoOpTaskListener implements d_2 {

    public static final NoOpTaskListener INSTANCE = new NoOpTaskListener();

    @Override
    public void a(final i task) {
        task.k();
    }
}
