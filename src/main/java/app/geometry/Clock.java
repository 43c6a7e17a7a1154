package app.geometry;

/**
 * lastTick is fixed at class load; elapsed stays 0 until assigned.
 */
public class Clock {

    public static long lastTick;
    public static long elapsed;

    static {
        lastTick = System.currentTimeMillis();
    }
}
