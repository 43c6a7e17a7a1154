/*
 * Shows a message popup with the zoom explanation string in container. Its callback is an
 * AnimationRemover which, on tap, cancels the zoom button's animation, removes the button from the
 * same container and clears the activity's reference to it.
 */
package app.collection.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.MessagePopup;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.R;

public final class ZoomClickListener implements View.OnClickListener {

    public final InGameActivity activity;
    public final ViewGroup container;
    public final LayoutInflater inflater;

    public ZoomClickListener(final InGameActivity activity,
                             final LayoutInflater inflater,
                             final ViewGroup container) {
        this.activity = activity;
        this.inflater = inflater;
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        final Resources res = activity.getResources();
        // Every click builds a new popup and a new AnimationRemover. The container passed to both
        // comes from the constructor, so the popup appears in the view group the button is later
        // removed from.
        new MessagePopup(inflater, res.getString(R.string.zoomMessage),
                SettingsManager.getInstance().statistics,
                new AnimationRemover(this.activity, this.container))
                .show(container);

    }
}
