/*
 * Starts LibraryActivity from the main screen on every click through an explicit intent, passing
 * no extras and requesting no result.
 */
package app.collection.ui;

import android.content.Intent;
import android.view.View;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.MainActivity;

public final class MainToLibraryClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MainToLibraryClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.startActivity(new Intent(activity, LibraryActivity.class));
    }
}
