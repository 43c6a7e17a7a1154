/*
 * Converts between the 1-based int codes and the 0-based case index the event loop switches on,
 * and rejects the zero code that stands for none.
 */
package app.util;

/**
 * Touch and gesture codes travel as plain ints numbered from 1, with 0 standing for no code. The
 * event loop switches on the ordinal, so a code of 2 (finger down) selects case 1.
 */
public final class TouchActionCodes {

    public static int ordinal(int code) {
        // Example: code 1 gives 0. Code 0 would give -1, so callers run requireValid first.
        return code - 1;
    }

    /**
     * Accepts every nonzero code, including the idle, drag, pinch and finish states; only 0, the
     * missing code, throws.
     */
    public static void requireValid(int code) {
        if(code == 0) throw new NullPointerException("missing touch state");
    }
}
