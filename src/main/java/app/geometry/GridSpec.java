package app.geometry;

public class GridSpec {

    public final int index;
    public final float duration;
    public final int count;
    public final float scale;
    public final float padding;
    public final float spacing;
    public final float speed;

    /**
     * The argument order differs from the field order: duration comes last here.
     */
    public GridSpec(int index, int count, float scale, float padding, float spacing, float speed, float duration) {
        this.index = index;
        this.count = count;
        this.scale = scale;
        this.padding = padding;
        this.spacing = spacing;
        this.speed = speed;
        this.duration = duration;
    }
}
