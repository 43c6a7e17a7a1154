/*
 * Global, mutable screen measurements and opening-animation timing, kept in static fields that any
 * code may read or write. Nothing here computes the values, so a reader sees 0, false or null
 * until the first write. ratio stays null until it is set.
 */
package app.puzzle.settings;

/**
 * Screen measurements taken by AppClass at start and on configuration changes, and the timing of
 * the opening animation (milliseconds on the game clock) shared by the camera and the pieces.
 */
public class ScreenMetrics {

    public static int width;
    public static int height;
    public static boolean isLandscape;
    public static int statusBarHeight;
    public static int navigationBarHeight;
    /** Width left for content: the full width in portrait, less both system bars in landscape. */
    public static int usableWidth;
    public static Float ratio;
    /** The pieces and the camera wait this long before the opening animation starts. */
    public static Float introDelay = 500f;
    /** Length of the opening animation. */
    public static float introDuration = 1500f;
}
