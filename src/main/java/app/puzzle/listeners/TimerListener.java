package app.puzzle.listeners;

/**
 * onElapsed takes a long; the other three carry no arguments.
 */
public interface TimerListener {

    void onFinished();

    void onPaused();

    void onTick();

    void onElapsed(long secondsAprox);
}
