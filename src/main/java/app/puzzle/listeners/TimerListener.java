package app.puzzle.listeners;

/**
 * onSolved takes a long; the other three carry no arguments.
 */
public interface TimerListener {

    void onFinished();

    void onZoomDiscovered();

    void onTick();

    void onSolved(long elapsedMillis);
}
