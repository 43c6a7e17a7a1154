package app.puzzle.ui.dialog;

import android.graphics.Paint;
import android.graphics.Rect;

import app.puzzle.settings.ScreenMetrics;

public class Particle {
    //basic constants
    public final int gap;

    //metrics
    public float x;
    public float y;

    public int size;
    public final Rect bounds;

    public final float speedX;
    public final float speedY;
    public int life;
    public final int maxLife;

    public final Paint paint = new Paint();

    public Particle(int centerY, int centerX) {
        // (Math.random() * 0.5 - 0.5) lies in [-0.5, 0), so the offset is never positive. With
        // width 1080 it ranges from -18 to 0 px.
        this.x = centerX + (int) ((Math.random() * 0.5 - 0.5) * ScreenMetrics.width / 30.0);
        this.y = centerY + (int) ((Math.random() * 0.5 - 0.5) * ScreenMetrics.width / 30.0);

        // Random direction: degrees in [0, 365) converted to radians.
        double angle = (float) (Math.random() * 365.0) * 2.0F * Math.PI / 360.0;

        // Speed is 0.2 to 1.0 times width / 70. With 1080 that gives about 3.1 to 15.4 per
        // step.
        this.speedX = (float) Math.cos(angle) * (float) (Math.random() * 0.8F + 0.2) * ScreenMetrics.width / 70.0F;
        this.speedY = (float) Math.sin(angle) * (float) (Math.random() * 0.8F + 0.2) * ScreenMetrics.width / 70.0F;

        // life starts in [100, 199], and maxLife keeps that starting value.
        this.life = this.maxLife = (int) (Math.random() * 100.0) + 100;

        this.gap = ScreenMetrics.width / 20;

        // With width 1080 the size runs from 72 to 125.
        this.size = ScreenMetrics.width / 15 + (int) ((ScreenMetrics.width / 20) * Math.random());

        // The 100x100 values are overwritten below by a size-by-size box centred on (x, y).
        this.bounds = new Rect(0, 0, 100, 100);

        this.bounds.left = (int)x - size / 2;
        this.bounds.right = size / 2 + (int)x;

        this.bounds.top = (int)y - size / 2;
        this.bounds.bottom = size / 2 + (int)y;
    }
}
