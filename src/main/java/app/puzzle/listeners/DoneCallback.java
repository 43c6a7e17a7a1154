/*
 * Single callback, onDone, that takes no arguments and returns nothing.
 */
package app.puzzle.listeners;

public interface DoneCallback {

    void onDone();
}
