package app.collection.ui;

import app.puzzle.listeners.Selectable;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;

/**
 * Keeps the SizedCallback it was built with and declares no methods of its own.
 */
public class GameStartCallback implements Selectable {
    public final InGameActivity.SizedCallback owner;

    public GameStartCallback(InGameActivity.SizedCallback owner) {
        this.owner = owner;
    }
}
