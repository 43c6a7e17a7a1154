/*
 * Forwards process lifecycle events to AppOpenManager, calling its onStart only for ON_START and
 * ignoring every other event. When a MethodCallsLogger is supplied, approveCall prevents the same
 * method from being invoked twice for a single dispatch.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    public final AppOpenManager mReceiver;

    public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass returns immediately, because only ON_START is forwarded.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Call onStart only once per logger
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
        }
    }
}
