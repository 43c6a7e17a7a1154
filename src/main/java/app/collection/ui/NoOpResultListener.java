package app.collection.ui;

import c.b.b.c.a.h.a_2;
import c.b.b.c.a.h.r;

/**
 * Keeps no state and ignores the finished task, so the shared INSTANCE serves every caller.
 */
public final class NoOpResultListener implements a_2 {

    public static final NoOpResultListener INSTANCE = new NoOpResultListener();

    @Override
    public void a(final r task) {
    }
}
