/*
 * Holds one RGB colour, and in the static swatches list, the palette the colour picker offers.
 */
package app.puzzle.listeners;

import java.util.ArrayList;

public class ColorSwatch {

    /**
     * Filled once in the static block below. SizeSelectListener reads it by row position, so the
     * order of entries is the row order.
     */
    public static final ArrayList<ColorSwatch> swatches = new ArrayList<>();

    public final int red;
    public final int green;
    public final int blue;

    public ColorSwatch(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    static {
        // Eighteen entries, with white first and a mid grey last. Changing the order changes which
        // colour each picker row applies.
        swatches.add(new ColorSwatch(255, 255, 255));
        swatches.add(new ColorSwatch(222, 218, 215));
        swatches.add(new ColorSwatch(218, 128, 166));
        swatches.add(new ColorSwatch(211, 141, 169));
        swatches.add(new ColorSwatch(219, 149, 142));
        swatches.add(new ColorSwatch(222, 169, 129));
        swatches.add(new ColorSwatch(225, 188, 118));
        swatches.add(new ColorSwatch(227, 211, 123));
        swatches.add(new ColorSwatch(225, 217, 134));
        swatches.add(new ColorSwatch(173, 196, 124));
        swatches.add(new ColorSwatch(141, 188, 146));
        swatches.add(new ColorSwatch(129, 187, 163));
        swatches.add(new ColorSwatch(109, 202, 193));
        swatches.add(new ColorSwatch(107, 186, 193));
        swatches.add(new ColorSwatch(101, 164, 207));
        swatches.add(new ColorSwatch(134, 121, 167));
        swatches.add(new ColorSwatch(149, 119, 162));
        swatches.add(new ColorSwatch(100, 100, 100));
    }
}
