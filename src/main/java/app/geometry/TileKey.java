/*
 * Stores four values narrowed to short, so inputs outside -32768..32767 wrap around.
 */
package app.geometry;

public class TileKey {

    public short tileCol;
    public short tileRow;

    public short tileWidth;
    public short tileHeight;

    public TileKey(int column, int row, int tileWidth, int tileHeight) {
        this.tileCol = (short) column;
        this.tileRow = (short) row;
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
    }

    public TileKey(TileKey t) {
        this.tileCol = t.tileCol;
        this.tileRow = t.tileRow;
        this.tileWidth = t.tileWidth;
        this.tileHeight = t.tileHeight;
    }

    /**
     * Counts how many of the four fields are zero and returns 1 for none, 2 for one, and 3 for two
     * or more. For example, column 0, row 2, width 3, height 4 gives 2.
     */
    public int classify() {
        int edges = 0;

        if(this.tileHeight == 0) edges = 1;

        if(this.tileRow == 0) edges += 1.0f;

        if(this.tileCol == 0) edges += 1.0f;

        if(this.tileWidth == 0) edges += 1.0f;

        if(edges == 0) return 1;

        if(edges == 1) return 2;

        return 3;
    }
}
