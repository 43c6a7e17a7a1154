package app.collection.ui;

import android.view.ViewGroup;

import app.puzzle.listeners.TapCallback;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

public final class AnimationRemover implements TapCallback {

    public final InGameActivity activity;
    public final ViewGroup container;

    public AnimationRemover(final InGameActivity activity, final ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onTap() {
        // Expects hintView to be non-null with an animation set. Once the field is cleared below,
        // a second tap throws.
        activity.hintView.getAnimation().cancel();
        activity.hintView.setAnimation(null);
        container.removeView(activity.hintView);
        // Cleared last, after the view has been detached from container.
        activity.hintView = null;
    }
}
