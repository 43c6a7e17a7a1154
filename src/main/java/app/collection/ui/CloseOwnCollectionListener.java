/*
 * Finishes the given OwnCollectionActivity when the view this listener is attached to is clicked.
 */
package app.collection.ui;

import android.view.View;

import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

public final class CloseOwnCollectionListener implements View.OnClickListener {
    public final OwnCollectionActivity activity;

    public CloseOwnCollectionListener(OwnCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
