/*
 * Removes one saved-progress entry from the library once a confirmation reports done. The row
 * leaves the puzzle list adapter and its name leaves the catalog's recent puzzles. When no recent
 * puzzles remain, the first row of the activity's outer adapter is removed as well.
 */
package app.collection.ui;

import app.collection.adapter.CollectionListAdapter;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.listeners.DoneCallback;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;

public final class LibraryItemRemover implements DoneCallback {

    public final LibraryActivity owner;
    public final String puzzleName;
    public final int position;
    public final PuzzleListAdapter collection;

    public LibraryItemRemover(final LibraryActivity owner,
                              final String puzzleName,
                              final int position,
                              final PuzzleListAdapter collection) {
        this.owner = owner;
        this.puzzleName = puzzleName;
        this.position = position;
        this.collection = collection;
    }

    @Override
    public void onDone() {
        // position must still be a valid index into items when onDone runs, or List.remove throws
        // IndexOutOfBoundsException.
        collection.items.remove(position);
        collection.notifyItemRemoved(position);
        collection.notifyDataSetChanged();
        SettingsManager.getInstance().catalog.recentPuzzles.remove(puzzleName);
        // No saved progress left: drop the first section of the library list
        if (SettingsManager.getInstance().catalog.recentPuzzles.size() == 0) {
            CollectionListAdapter adapter = owner.adapter;
            adapter.items.remove(0);
            adapter.notifyItemRemoved(0);
            adapter.notifyDataSetChanged();
        }
    }
}
