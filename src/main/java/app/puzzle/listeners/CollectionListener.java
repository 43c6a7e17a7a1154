/*
 * Receives the list taps; each callback gets a string read from the tapped item.
 */
package app.puzzle.listeners;

import app.collection.adapter.PuzzleListAdapter;

public interface CollectionListener {

    void onPlay(String imagePath);

    void onDelete(String label);

    void onPuzzleSelected(String label, int position, PuzzleListAdapter adapter);

    void onPause(String label);
}
