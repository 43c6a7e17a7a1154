package app.collection.ui;

import android.app.Activity;
import android.content.Intent;

import c.b.b.c.a.f.b_2;
import c.b.b.c.a.f.c_2;
import c.b.b.c.a.h.a_2;
import c.b.b.c.a.h.e_2;
import c.b.b.c.a.h.g_2;
import c.b.b.c.a.h.n;
import c.b.b.c.a.h.r;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity$ReviewListener;

import java.util.concurrent.Executor;

public final class ReviewFlowListener implements a_2 {

    public final InGameActivity$ReviewListener owner;
    public final c_2 reviewManager;

    public ReviewFlowListener(final InGameActivity$ReviewListener owner,
                              final c_2 reviewManager) {
        this.owner = owner;
        this.reviewManager = reviewManager;
    }

    @Override
    public void a(final r task) {
        // Does nothing unless task.e() is true. In that case task.d() must hold a ReviewInfo, or
        // the cast throws.
        if (task.e()) {
            ReviewInfo info = (ReviewInfo) task.d();
            Activity activity = owner.this$0;
            // Launches the review flow through Play Core's dialog wrapper
            Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", info.a());
            // Hands the wrapper activity this window's current system UI visibility flags.
            intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            n completion = new n<>();
            // The receiver reports into completion, and its task gets a listener below.
            intent.putExtra("result_receiver", new b_2(reviewManager.b, completion));
            activity.startActivity(intent);
            r flowTask = completion.a;
            Executor executor = e_2.a;
            // The outcome of the flow is ignored: the listener runs on e_2.a and does nothing.
            flowTask.b.a(new g_2<>(executor, NoOpResultListener.INSTANCE));
            flowTask.c();
        }
    }
}
