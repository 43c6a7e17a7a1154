package app.collection.ui;

import app.collection.adapter.CollectionListAdapter;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.listeners.DoneCallback;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.LibraryActivity$PuzzleListener;

public final class LibraryItemRemover implements DoneCallback {

    public final LibraryActivity$PuzzleListener owner;
    public final String puzzleName;
    public final int position;
    public final PuzzleListAdapter collection;

    public LibraryItemRemover(final LibraryActivity$PuzzleListener owner,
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
        LibraryActivity activity = owner.this$0;
        // position must still index the same item. Removing it shifts later items down, so
        // positions held for those items go stale.
        collection.items.remove(position);
        collection.a.b(position, 1);
        collection.a.a();
        // Progress is keyed here by puzzleName alone.
        SettingsManager.getInstance().catalog.savedProgress.remove(puzzleName);
        // No saved progress left: drop the first section of the library list
        if (SettingsManager.getInstance().catalog.savedProgress.size() == 0) {
            CollectionListAdapter adapter = activity.collectionAdapter;
            // Assumes collectionAdapter still has an item at index 0; otherwise remove throws.
            adapter.items.remove(0);
            adapter.a.b(0, 1);
            adapter.a.a();
        }
    }
}
