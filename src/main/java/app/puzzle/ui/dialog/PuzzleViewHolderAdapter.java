/*
 * A plain holder that bundles one puzzle's data with the views a download result must update, so
 * the download code receives them as one object instead of many arguments. All fields are final
 * and set once in the constructor. Owner groups the views that belong to the surrounding screen
 * and not to this puzzle.
 */
package app.puzzle.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.puzzle.data.Collection;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.Expandable;

/**
 * The views and data of one puzzle shown with its full image, as Collection.ImageDownloadTask
 * updates them when the download ends: the progress view, the play, share and (owner's) save
 * buttons, the image, and the popup host for the error message.
 */
public class PuzzleViewHolderAdapter implements Expandable {
    public final Owner owner;
    public final Collection collection;
    public final Puzzle puzzle;
    /**
     * Kept next to the views so code that gets only this holder can still reach resources.
     */
    public final Context context;
    /** Inflates the error popup. */
    public final LayoutInflater inflater;
    public final View progress;
    public final View playButton;
    public final View shareButton;
    /**
     * The view that shows the downloaded picture.
     */
    public final ImageView image;

    public PuzzleViewHolderAdapter(Owner owner, Collection collection, Puzzle puzzle, Context context, LayoutInflater inflater,
                                   View progress, View playButton, View shareButton, ImageView image) {
        this.owner = owner;
        this.collection = collection;
        this.puzzle = puzzle;
        this.context = context;
        this.inflater = inflater;
        this.progress = progress;
        this.playButton = playButton;
        this.shareButton = shareButton;
        this.image = image;
    }

    /**
     * The screen around the holder: its save button and the popup host (a ConstraintLayout).
     */
    public static class Owner {
        public final View saveButton;
        public final View container;

        public Owner(View saveButton, View container) {
            this.saveButton = saveButton;
            this.container = container;
        }
    }
}
