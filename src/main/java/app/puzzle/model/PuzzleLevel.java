/*
 * Bundles a level's name, pieces, grid size and image path. The pieces list is stored as passed,
 * so later changes to it show through.
 */
package app.puzzle.model;

import java.util.List;

public class PuzzleLevel {

    public final String name;
    public final List<PieceInfo> pieces;
    public final int gridSize;
    public final String imagePath;

    public PuzzleLevel(String name, List<PieceInfo> pieces, int gridSize, String imagePath) {
        this.name = name;
        this.pieces = pieces;
        this.gridSize = gridSize;
        this.imagePath = imagePath;
    }
}
