package app.collection.adapter;

import android.view.View;

public final class PuzzleClickListener implements View.OnClickListener {

    public final PuzzleListAdapter.PuzzleViewHolder owner;

    public PuzzleClickListener(PuzzleListAdapter.PuzzleViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        PuzzleListAdapter.PuzzleViewHolder holder = this.owner;
        // A tap on a standard tile sends its label to onPause, indexed by the adapter position.
        int position = holder.getAdapterPosition();
        PuzzleListAdapter adapter = holder.adapter;
        adapter.listener.onPause(adapter.items.get(position).label);
    }
}
