/*
 * A single stateless helper for moving a value part of the way along a span.
 */
package app.util;

/**
 * Shared arithmetic helpers.
 */
public final class CommonUtils {

    /**
     * Moves value by the fraction t of the distance from origin to target. At t = 1 the value has
     * been moved by the whole distance, target - origin.
     */
    public static float interpolate(float target, float origin, float t, float value) {
        // The step is measured on the span from origin to target, not from value. Example: target
        // 10, origin 2, t 0.25 and value 5 give 5 + 8 * 0.25 = 7.
        return value + (target - origin) * t;
    }
}
