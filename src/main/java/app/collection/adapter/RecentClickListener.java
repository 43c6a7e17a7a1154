/*
 * Handles a tap on a recent tile's image by sending that item's alt, found at the holder's current
 * adapter position, to the listener's onDelete.
 */
package app.collection.adapter;

import android.view.View;

public final class RecentClickListener implements View.OnClickListener {

    public final PuzzleListAdapter.RecentViewHolder owner;

    public RecentClickListener(PuzzleListAdapter.RecentViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PuzzleListAdapter.RecentViewHolder holder = this.owner;
        int position = holder.getAdapterPosition();
        PuzzleListAdapter adapter = holder.adapter;
        adapter.listener.onDelete(adapter.items.get(position).alt);
    }
}
