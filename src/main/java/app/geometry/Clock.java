package app.geometry;

/**
 * startMillis is fixed at class load; elapsedBase stays 0 until assigned.
 */
public class Clock {

    public static long startMillis;
    public static long elapsedBase;

    static {
        startMillis = System.currentTimeMillis();
    }
}
