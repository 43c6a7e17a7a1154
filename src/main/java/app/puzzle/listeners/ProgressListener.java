/*
 * Four progress callbacks; onStart takes nothing, and the rest take an int.
 */
package app.puzzle.listeners;

public interface ProgressListener {

    void onProgress(int pieceCount);

    void onSizeChanged(int size);

    void onStart();

    void onPieceCount(int count);
}
