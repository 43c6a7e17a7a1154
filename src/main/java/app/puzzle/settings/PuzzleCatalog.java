/*
 * Holds the loaded collections, the list of puzzles in progress and the current selection, and
 * turns them into the grouped piece lists the screens show. SettingsManager.load sets
 * recentPuzzles and collectionLists, and both must be in place before getLevels or any lookup
 * runs. Lookups scan collections in list order and return the first hit. The select methods push
 * their result into the shared CollectionState, so getSelectedItems later builds from it.
 */
package app.puzzle.settings;

import android.content.Context;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

import app.puzzle.data.Collection;
import app.puzzle.data.CollectionState;
import app.puzzle.data.OwnCollection;
import app.puzzle.data.Puzzle;
import app.puzzle.model.PieceInfo;
import app.puzzle.model.PuzzleLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the list of sets and puzzles.
 */
public class PuzzleCatalog {

    /**
     * Builds a list of puzzles of all sets.
     *
     */

    public List<PuzzleLevel>
    getLevels(Context context) {
        // The result keeps a fixed order: the unfinished group comes first when present, then one
        // level per pending collection.
        List<PuzzleLevel> runningAdapter = new ArrayList<>();
        List<PieceInfo> resumableSets = new ArrayList<>();

        // resumable list {"puzzleid_1:difficulty_1", "puzzleid_2:difficulty_2",...}
        for (String resumable: recentPuzzles) {
            PieceInfo piece = new PieceInfo();

            // parsing the resumable
            String puzzleId = resumable.split(":")[0];
            // Each entry is split twice. For example, "12:3" gives puzzle id "12" and difficulty
            // 3, which then picks the score and piece-count label.
            int dif = Integer.parseInt(resumable.split(":")[1]);

            // The collection comes from a scan of all collections, so an id present in two
            // collections resolves to the first one.
            Collection coll = findCollectionForPuzzle(puzzleId);
            Puzzle puzzle = coll.findPuzzle(puzzleId);

            // This is an exact class comparison. Only an OwnCollection instance itself takes the
            // local-file branch; any other class, a subclass included, is handled as a network
            // set.
            if (coll.getClass().equals(OwnCollection.class)) {
                // is OWN set
                piece.setTag(
                        context.getFilesDir() + "/" + "000" + "/p" + puzzle.getPuzzleId() +
                                "_little1.jpg"
                );
            } else {
                // is NETWORK set
                int id = context.getResources().getIdentifier("p"+puzzle.getPuzzleId()+"_little1",
                        "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable of that name is bundled, so the image
                // resource can be 0 while the URL is still set.
                piece.setImageRes(id);
                piece.setUrl("https://images.example/collection_" + coll.getCollectionId() + "/little2/"
                        + puzzle.getPuzzleId() + "_little2.jpg");
            }
            piece.setColumn(1);
            // Keeps the raw entry on the piece, the same string stored in recentPuzzles.
            piece.setAltText(resumable);
            // Shows the score for that difficulty as a percentage; a score of 75 becomes "75%".
            piece.setDescription(puzzle.getScore(dif) + "%");

            // other info
            piece.setCaption(puzzle.getPieceCountLabel(dif));

            // add list for the resumesList
            resumableSets.add(piece);
        }

        // The unfinished group is added only when at least one resumable entry was built.
        if (resumableSets.size() > 0) {
            PuzzleLevel puzzleLevel = new PuzzleLevel(context.getResources().getString(R.string.unfinished_puzzles),
                    resumableSets, 2, "999");
            // adding running puzzle
            runningAdapter.add(puzzleLevel);
        }

        // adding all sets
        for (Collection collection: collectionLists.getPendingCollections()) {
            // Only pending collections get a level. load never adds the own collection to that
            // list, so the own collection has no group here.
            PuzzleLevel puzzleLevel = collection.buildItems(context);
            runningAdapter.add(puzzleLevel);
        }
        return runningAdapter;
    }

    /**
     * Returns the first collection that holds the puzzle id, or null when none does.
     */
    public Collection
    findCollectionForPuzzle(String idPuzzle) {
        for (Collection coll: collectionLists.getCollections()) {
            if (coll.findPuzzle(idPuzzle) != null) {
                return coll;
            }
        }
        return null;
    }

    public Puzzle
    findPuzzle(String idPuzzle) {
        for (Collection collection: collectionLists.getCollections()) {
            Puzzle puzzle = collection.findPuzzle(idPuzzle);
            if (puzzle != null) {
                return puzzle;
            }
        }
        return null;
    }

    public void
    selectCollection(String idCollection) {
        // If no collection id matches, a null id included, the selection is set to null rather
        // than left as it was.
        Collection collection = null;
        for (Collection col: collectionLists.getCollections()) {
            if (col.getCollectionId().equals(idCollection)) {
                collection = col;
                break;
            }
        }
        collectionLists.setSelectedCollection(collection);
    }

    public void
    selectPuzzle(String idPuzzle) {
        // Both lookups scan in the same order, so the puzzle and its collection come from the same
        // first match. The id must exist somewhere, because selectedPuzzle is dereferenced right
        // after.
        selectedPuzzle = findPuzzle(idPuzzle);
        Collection collection = findCollectionForPuzzle(selectedPuzzle.getPuzzleId());
        collectionLists.setSelectedCollection(collection);
    }

    public List<PieceInfo>
    getSelectedItems(Context context) {
        // Rebuilds the whole level for the selected collection on each call and returns only its
        // pieces. A collection must already be selected.
        return collectionLists.getSelectedCollection().buildItems(context).pieces;
    }

    public OwnCollection
    getOwnCollection() {
        return collectionLists.getOwnCollection();
    }

    // list of resumable: {"puzzleid_1:difficulty_1", "puzzleid_2:difficulty_2",...}
    public ArrayList<String> recentPuzzles;
    /**
     * Null until a select call; load resets it to null.
     */
    public Puzzle selectedPuzzle;
    public boolean newPuzzleFlag;
    /**
     * Difficulty of the current selection; load starts it at 1.
     */
    public int difficulty;
    /**
     * Holds the full and pending collection lists and the selected collection.
     */
    public CollectionState collectionLists;
}
