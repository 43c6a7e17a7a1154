/*
 * Ignores completed Void tasks, failures included; the stateless shared INSTANCE serves every
 * caller.
 */
package app.collection.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpResultListener implements OnCompleteListener<Void> {

    public static final NoOpResultListener INSTANCE = new NoOpResultListener();

    @Override
    public void onComplete(final Task<Void> task) {
    }
}
