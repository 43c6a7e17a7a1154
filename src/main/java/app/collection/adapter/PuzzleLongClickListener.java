/*
 * Handles a long press on a standard tile. Only when the adapter's collectionName is "000" does it
 * send the item's label, its position and the adapter to onPuzzleSelected. It returns true either
 * way, which consumes the press.
 */
package app.collection.adapter;

import android.view.View;

public final class PuzzleLongClickListener implements View.OnLongClickListener {

    public final PuzzleListAdapter.PuzzleViewHolder owner;

    public PuzzleLongClickListener(PuzzleListAdapter.PuzzleViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        PuzzleListAdapter.PuzzleViewHolder holder = this.owner;
        int position = holder.getAdapterPosition();
        if (holder.adapter.collectionName.equals("000")) {
            PuzzleListAdapter adapter = holder.adapter;
            adapter.listener.onPuzzleSelected(adapter.items.get(position).label, position, holder.adapter);
        }

        return true;
    }
}
