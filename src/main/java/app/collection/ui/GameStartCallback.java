package app.collection.ui;

import app.puzzle.listeners.Selectable;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

/**
 * Keeps the selection handler it was built with and declares no methods of its own.
 */
public class GameStartCallback implements Selectable {
    public final InGameActivity.SelectionHandler owner;

    public GameStartCallback(InGameActivity.SelectionHandler owner) {
        this.owner = owner;
    }
}
