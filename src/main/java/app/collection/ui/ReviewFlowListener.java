package app.collection.ui;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

public final class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {

    public final InGameActivity owner;
    public final ReviewManager reviewManager;

    public ReviewFlowListener(final InGameActivity owner,
                              final ReviewManager reviewManager) {
        this.owner = owner;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(final Task<ReviewInfo> task) {
        // Does nothing unless the task is successful. In that case its result is the ReviewInfo
        // the flow is launched with.
        if (task.isSuccessful()) {
            ReviewInfo info = task.getResult();
            // The outcome of the flow is ignored: the listener does nothing.
            reviewManager.launchReviewFlow(owner, info).addOnCompleteListener(NoOpResultListener.INSTANCE);
        }
    }
}
