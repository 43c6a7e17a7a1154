/*
 * Handles a long press on a recent tile by sending the item's alt, its position and the adapter to
 * onPuzzleSelected. Returning true consumes the press, so no tap follows.
 */
package app.collection.adapter;

import android.view.View;

public final class RecentLongClickListener implements View.OnLongClickListener {

    public final PuzzleListAdapter.RecentViewHolder owner;

    public RecentLongClickListener(PuzzleListAdapter.RecentViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        PuzzleListAdapter.RecentViewHolder holder = this.owner;
        int position = holder.getAdapterPosition();
        PuzzleListAdapter adapter = holder.adapter;
        adapter.listener.onPuzzleSelected(adapter.items.get(position).alt, position, holder.adapter);

        return true;
    }
}
