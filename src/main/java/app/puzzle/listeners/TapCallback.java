/*
 * Single callback, onTap, that takes no arguments and returns nothing.
 */
package app.puzzle.listeners;

public interface TapCallback {

    void onTap();
}
