/*
 * Mutable rectangle kept as an origin plus a size, with derived edges and centre, an
 * edge-inclusive point test and field-by-field equality.
 */
package app.geometry;

public class BoundingBox {

    public float x;
    public float y;

    public float width;
    public float height;

    public BoundingBox() {
        this(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public BoundingBox(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Only an exact BoundingBox matches, never a subclass. Floats are compared with ==, so a NaN
     * field never equals itself, while 0.0 and -0.0 count as equal.
     */
    public boolean equals(Object other) {
        if(other == null || !other.getClass().equals(BoundingBox.class)) return false;

        BoundingBox r2 = (BoundingBox) other;

        if(r2.x != this.x) return false;
        if(r2.y != this.y) return false;
        if(r2.width != this.width) return false;
        return r2.height == this.height;
    }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the four values, so later changes to b do not affect this box.
     */
    public void set(BoundingBox b) {
        this.x = b.x;
        this.y = b.y;
        this.width = b.width;
        this.height = b.height;
    }

    /**
     * Edges count as inside: box (10, 20, 30, 40) contains (40, 60). A negative width or height
     * puts every point outside.
     */
    public boolean contains(float tx, float ty) {
        if(this.x > tx) return false;
        if(this.x + this.width < tx) return false;
        if(this.y > ty) return false;
        return !(this.y + this.height < ty);
    }

    public float getCenterX() {
        return this.x + (this.width / 2.0f);
    }

    public float getCenterY() {
        return this.y + (this.height / 2.0f);
    }

    public float right() {
        return this.x + this.width;
    }

    public float bottom() {
        return this.y + this.height;
    }

    /**
     * For that box this gives "origin:(10.0,20.0)   size:(30.0,40.0)".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("origin:(");
        stringBuilder.append(this.x);
        stringBuilder.append(",");
        stringBuilder.append(this.y);
        stringBuilder.append(")   size:(");
        stringBuilder.append(this.width);
        stringBuilder.append(",");
        stringBuilder.append(this.height);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
}
