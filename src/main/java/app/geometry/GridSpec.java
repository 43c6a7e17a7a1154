/*
 * Immutable bundle of an index, a count, screen and world coordinates, and a duration. The
 * constructor takes duration last rather than in field order.
 */
package app.geometry;

public class GridSpec {

    public final int index;
    public final float duration;
    public final int count;
    public final float screenX;
    public final float screenY;
    public final float worldX;
    public final float worldY;

    public GridSpec(int index, int count, float screenX, float screenY, float worldX, float worldY, float duration) {
        this.index = index;
        this.count = count;
        this.screenX = screenX;
        this.screenY = screenY;
        this.worldX = worldX;
        this.worldY = worldY;
        this.duration = duration;
    }
}
