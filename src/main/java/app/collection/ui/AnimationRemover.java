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
        // Expects zoomButton to be non-null with an animation set. Once it is cleared below,
        // a second tap throws.
        activity.zoomButton.getAnimation().cancel();
        activity.zoomButton.setAnimation(null);
        container.removeView(activity.zoomButton);
        // Cleared last, after the view has been detached from container.
        activity.zoomButton = null;
    }
}
