package com.cyrolia.jigsaw.puzzle.photo.free.utils;

import b.n.d_2;
import b.n.e_2;
import b.n.i;
import b.n.n;

/**
 * Forwards lifecycle events to AppOpenManager; only ON_START is handled.
 */
public class AppOpenManager_LifecycleAdapter implements d_2 {
    public final AppOpenManager mReceiver;

    public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        mReceiver = receiver;
    }

    @Override
    public void a(i owner, e_2.a_2 event, boolean onAny,  n logger) {
        boolean hasLogger = logger != null;
        // Catch-all dispatch is ignored because the receiver has no handler for arbitrary events.
        if (onAny) {
            return;
        }
        if (event == e_2.a_2.ON_START) {
            if (hasLogger) {
                // Call onStart only once per logger
                Integer calls = logger.a.get("onStart");
                // Bit 1 marks that onStart was already called for this logger; a missing entry
                // counts as 0, so only the first call goes through.
                int mask = calls != null ? calls : 0;
                boolean wasCalled = (mask & 1) != 0;
                logger.a.put("onStart", mask | 1);
                if (wasCalled) {
                    return;
                }
            }
            mReceiver.onStart();
        }
    }
}
