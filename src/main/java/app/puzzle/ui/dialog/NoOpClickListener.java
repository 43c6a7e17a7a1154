/*
 * Shared click listener that ignores clicks; setting it makes a view clickable, so that view
 * absorbs taps.
 */
package app.puzzle.ui.dialog;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    public static final NoOpClickListener INSTANCE = new NoOpClickListener();

    @Override
    public final void onClick(View it) {
    }
}
