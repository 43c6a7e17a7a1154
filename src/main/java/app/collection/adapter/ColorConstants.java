/*
 * Supplies the pages of a horizontal pager as large centered labels, one per entry of
 * squareLabels, each tinted by the palette entry at the same index and set in the title font when
 * one was loaded. The pager calls instantiateItem to create a page and destroyItem to drop it. The
 * page object returned is the TextView itself, which is why isViewFromObject compares by identity.
 */
package app.collection.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.puzzle.listeners.FontSet;

/**
 * Pages of the piece-count pager in PreparePuzzlePopup. Each page is a third of the pager wide, so
 * with current item n the label of level n (squareLabels[n + 1]) sits in the middle.
 */
public class ColorConstants extends PagerAdapter {
    /**
     * Index 0 and the last index hold empty strings, so the first and last real counts can still
     * be centered with a blank page on each side.
     */
    public static final String[] squareLabels = {
            "", "9", "25", "64", "121", "256", "400", ""
    };

    /**
     * Indexed by page position, so it needs at least as many entries as squareLabels; for example
     * position 6, label "400", gets argb(255, 255, 0, 0).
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

    /**
     * Stays null when the fonts were not loaded, and then the labels keep the default typeface.
     */
    public Typeface typeface = null;

    public ColorConstants(FontSet fonts) {
        if(fonts.loaded) {
            this.typeface = fonts.titleFont;
        }
    }

    @Override
    public int getCount() {
        return squareLabels.length;
    }

    @Override
    public float getPageWidth(int position) {
        return 1F / 3F;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView label = new TextView(container.getContext());
        label.setText(squareLabels[position]);
        label.setTextColor(palette[position]);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40F);
        label.setGravity(Gravity.CENTER);
        if (this.typeface != null) {
            label.setTypeface(this.typeface);
        }
        container.addView(label);
        return label;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
