/*
 * Handles a tap on a collection row's arrow. It reads the holder's adapter position when the tap
 * happens and passes that level's imagePath to the shared listener's onPlay.
 */
package app.collection.adapter;

import android.view.View;

public final class ArrowClickListener implements View.OnClickListener {

    public final CollectionListAdapter.CollectionViewHolder owner;

    public ArrowClickListener(CollectionListAdapter.CollectionViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        CollectionListAdapter.CollectionViewHolder holder = this.owner;
        int position = holder.getAdapterPosition();
        CollectionListAdapter adapter = holder.adapter;
        adapter.listener.onPlay(adapter.items.get(position).imagePath);
    }
}
