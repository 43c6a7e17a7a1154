/*
 * Pure helpers with no state: two clamped easing curves that map an animation's elapsed fraction
 * to its progress, a point rotation about an origin, and a bitmap pass-through used where a decode
 * result is handed on. Callers compute the fraction themselves from the game clock and feed it in
 * each frame.
 */
package app.anim;

import android.graphics.Bitmap;

/**
 * Curves for the animations timed on the game clock, plus the small helpers the piece animation
 * and the texture loaders share. Curves take the elapsed fraction of an animation and return its
 * progress; both clamp, so a fraction outside [0, 1] gives 0 or 1.
 */
public final class Easing {

    /**
     * Cosine fade: slow at both ends. It is symmetric, f(1 - u) = 1 - f(u), so a fade that is
     * reversed by mirroring its time window continues from the alpha it had reached.
     */
    public static float fadeCurve(float u) {
        if (u <= 0.0f) {
            return 0.0f;
        }
        if (u >= 1.0f) {
            return 1.0f;
        }
        // The cosine runs from 1 to -1 as u goes from 0 to 1, so the result rises from 0 to 1.
        // Example: u 0.25 gives (1 - 0.7071) / 2, about 0.146, and u 0.5 gives exactly 0.5.
        return (1.0f - (float) Math.cos(Math.PI * u)) / 2.0f;
    }

    /**
     * Cubic ease-out for camera and piece movement: fast start, gentle arrival. Never decreases
     * as u grows. Example: u 0.5 gives 0.875.
     */
    public static float moveCurve(float u) {
        if (u <= 0.0f) {
            return 0.0f;
        }
        if (u >= 1.0f) {
            return 1.0f;
        }
        float rest = 1.0f - u;
        // The remaining distance shrinks with the cube of the remaining time. Example: u 0.5
        // leaves rest 0.5, and 1 - 0.125 gives 0.875.
        return 1.0f - rest * rest * rest;
    }

    /**
     * Rotates (px, py) about (ox, oy) by rad radians, counter-clockwise for a positive angle with
     * y up. Returns {x, y}.
     */
    public static float[] rotatePoint(float px, float py, float ox, float oy, float rad) {
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float dx = px - ox;
        float dy = py - oy;
        // The offset from the origin goes through the standard 2D rotation matrix and is then
        // added back to the origin. Example: (1, 0) about (0, 0) by pi/2 gives about (0, 1).
        return new float[]{ox + dx * cos - dy * sin, oy + dx * sin + dy * cos};
    }

    /**
     * Hands a decoded bitmap on unchanged. A failed decode gives null, which passes through
     * without throwing: the texture loaders test for null themselves.
     */
    public static Bitmap nonNull(Bitmap bitmap) {
        return bitmap;
    }
}
