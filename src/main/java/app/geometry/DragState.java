/*
 * Mutable record of whether a press is down and where it began.
 */
package app.geometry;

public class DragState {

    public boolean pressed = false;
    public float downX = 0.0f;
    public float downY = 0.0f;

    public DragState() {
    }
}
