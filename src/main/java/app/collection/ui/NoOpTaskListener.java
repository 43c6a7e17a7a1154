package app.collection.ui;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Only calls task.isSuccessful(). It keeps no state, so the shared INSTANCE serves every caller.
 */
public final class NoOpTaskListener implements OnCompleteListener<Void> {

    public static final NoOpTaskListener INSTANCE = new NoOpTaskListener();

    @Override
    public void onComplete(final Task<Void> task) {
        task.isSuccessful();
    }
}
