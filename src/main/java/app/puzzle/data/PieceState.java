/*
 * Progress for one level: score, moves, hints, last placement, completion.
 */
package app.puzzle.data;

public class PieceState {
    public boolean completed;
    public int hints;
    public int lastPlacement;
    public int moves;
    public int score;
}
