package app.collection.adapter;

import android.graphics.Color;
import android.graphics.Typeface;

import app.puzzle.listeners.FontSet;

public class ColorConstants extends b.x.a.a_2 {
    /**
     * Eight labels, and the first and last are empty strings.
     */
    public static final String[] squareLabels = {
            "", "9", "25", "64", "121", "256", "400", ""
    };

    /**
     * Nine opaque colours. Green falls from 228 to 0 while red stays at 250–255. The first two
     * entries repeat, and so do the last three.
     */
    public static final int[] palette = new int[] {
            Color.argb(255, 250, 228, 35),
            Color.argb(255, 250, 228, 35),
            Color.argb(255, 253, 192, 14),
            Color.argb(255, 255, 134, 17),
            Color.argb(255, 255, 100,  0),
            Color.argb(255, 255,  55,  0),
            Color.argb(255, 255,   0,  0),
            Color.argb(255, 255,   0,  0),
            Color.argb(255, 255,   0,  0)
    };

    public Typeface typeface = null;

    /**
     * typeface stays null unless the font set has loaded.
     */
    public ColorConstants(FontSet fonts) {
        if(fonts.loaded) {
            this.typeface = fonts.titleFont;
        }
    }
}
