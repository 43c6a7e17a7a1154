/*
 * Deletes one of the user's own puzzles once a confirmation reports done. onDone first drops the
 * row from the list adapter. It then deletes the picture, its thumbnail and six per-level jigsaw
 * files from app storage. Finally it removes the puzzle from the selected collection, clears it as
 * the selected puzzle if it was, and drops its six recent-progress keys. File deletions are not
 * checked: File.delete returns false rather than throwing.
 */
package app.collection.ui;

import android.app.Activity;
import android.content.Context;

import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.data.Collection;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.DoneCallback;
import app.puzzle.settings.PuzzleCatalog;
import app.puzzle.settings.SettingsManager;

import com.cyrolia.jigsaw.puzzle.photo.free.OwnCollectionActivity;

import java.io.File;

public final class OwnCollectionItemRemover implements DoneCallback {

    public final OwnCollectionActivity owner;
    public final String puzzleName;
    public final int position;
    public final PuzzleListAdapter collection;

    public OwnCollectionItemRemover(final OwnCollectionActivity owner,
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
        Activity activity = owner;
        collection.items.remove(position);
        collection.notifyItemRemoved(position);
        collection.notifyDataSetChanged();
        SettingsManager settings = SettingsManager.getInstance();
        Context applicationContext = activity.getApplicationContext();
        PuzzleCatalog catalog = settings.catalog;
        Collection ownCollection = catalog.collectionLists.getSelectedCollection();
        String separator = File.separator;

        // Delete the picture and its thumbnail
        String imagePath = applicationContext.getFilesDir() + separator + ownCollection.collectionId
                + separator + puzzleName + ".jpg";
        new File(imagePath).delete();
        // With collectionId 000 and puzzleName abc, the two paths are filesDir/000/abc.jpg and
        // filesDir/000/pabc_little1.jpg.
        String thumbnailPath = applicationContext.getFilesDir() + separator + ownCollection.collectionId
                + separator + "p" + puzzleName + "_little1.jpg";
        new File(thumbnailPath).delete();

        // Delete the stored jigsaw of every level
        for (int level = 0; level < 6; level++) {
            // Levels 0 to 5 give abc_0.xml through abc_5.xml under a shared jigsaws folder, not
            // inside the collection folder.
            String jigsawPath = applicationContext.getFilesDir() + separator + "jigsaws"
                    + separator + puzzleName + "_" + level + ".xml";
            new File(jigsawPath).delete();
        }

        for (Puzzle puzzle : ownCollection.puzzles) {
            if (puzzleName.equals(puzzle.puzzleId)) {
                // The break ends the loop before the iterator advances again, which fail-fast
                // lists require after a removal during a for-each loop.
                ownCollection.puzzles.remove(puzzle);
                break;
            }
        }
        Puzzle current = catalog.selectedPuzzle;
        // A null selection is skipped; clearing a match stops the catalog from pointing at the
        // deleted puzzle.
        if (current != null && puzzleName.equals(current.puzzleId)) {
            catalog.selectedPuzzle = null;
        }
        for (int level = 0; level < 6; level++) {
            // Recent keys have the form name:level, so abc:0 through abc:5 are removed.
            catalog.recentPuzzles.remove(puzzleName + ":" + level);
        }
    }
}
