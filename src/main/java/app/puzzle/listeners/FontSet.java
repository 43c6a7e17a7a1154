/*
 * Loads a title typeface and a body typeface from assets. loaded is true only if both load, and a
 * failure leaves any font not yet loaded null.
 */
package app.puzzle.listeners;

import android.content.Context;
import android.graphics.Typeface;

public class FontSet {

    public Typeface bodyFont;
    public Typeface titleFont;
    public boolean loaded;

    public FontSet(Context context) {
        try {
            this.titleFont = Typeface.createFromAsset(context.getAssets(), "fonts/open_sans_extrabold.ttf");
            this.bodyFont = Typeface.createFromAsset(context.getAssets(), "fonts/baloo_regular.ttf");
            this.loaded = true;
        } catch (Exception e) {
            this.loaded = false;
        }
    }
}
