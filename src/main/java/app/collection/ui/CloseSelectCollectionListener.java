/*
 * Finishes the given SelectCollectionActivity when the view this listener is attached to is
 * clicked.
 */
package app.collection.ui;

import android.view.View;

import com.cyrolia.jigsaw.puzzle.photo.free.SelectCollectionActivity;

public final class CloseSelectCollectionListener implements View.OnClickListener {
    public final SelectCollectionActivity activity;

    public CloseSelectCollectionListener(SelectCollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
