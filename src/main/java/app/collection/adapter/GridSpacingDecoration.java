/*
 * Spreads a fixed spacing across each item's left and right insets according to its column. It
 * adds top spacing to the first spanCount items and bottom spacing to all items.
 */
package app.collection.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spanCount;
    public final int spacing;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);

        int column = itemPosition % this.spanCount;
        // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left insets of 30, 20 and 10 and
        // right insets of 10, 20 and 30. spanCount must not be zero, since it divides here.
        outRect.left = this.spacing - column * this.spacing / this.spanCount;
        outRect.right = (column + 1) * this.spacing / this.spanCount;
        if (itemPosition < this.spanCount)
            outRect.top = this.spacing;

        outRect.bottom = this.spacing;
    }
}
