/*
 * Feeds a vertical list of collections, one row per PuzzleLevel in items. Each row holds a title,
 * an arrow button and a nested horizontal RecyclerView. Every bind builds a fresh
 * PuzzleListAdapter over the level's pieces, plus a new layout manager and a spacing decoration
 * sized to that adapter's item count. The same CollectionListener goes to the arrow listener and
 * to every inner adapter, so all taps in a row reach one receiver.
 */
package app.collection.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

import app.puzzle.listeners.CollectionListener;
import app.puzzle.model.PuzzleLevel;

import java.util.ArrayList;
import java.util.List;

public class CollectionListAdapter extends RecyclerView.Adapter {

    public final boolean compact;
    public final CollectionListener listener;
    /**
     * The owner fills this list in place. It is never replaced and this class has no setter, so
     * whoever changes it must call a notify method.
     */
    public final List<PuzzleLevel> items = new ArrayList<>();
    public final boolean showProgress;

    public CollectionListAdapter(boolean compact, boolean showProgress, CollectionListener listener) {
        this.compact = compact;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_all_collections, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
        PuzzleLevel level = this.items.get(position);
        // Both branches are needed because a recycled holder keeps the visibility from its last
        // bind. INVISIBLE keeps the arrow's space in the row.
        if (level.gridSize == 2) {
            viewHolder.arrowButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.arrowButton.setVisibility(View.VISIBLE);
        }
        viewHolder.titleLabel.setText(level.name);
        // A new inner adapter is built on every bind. imagePath becomes its collection name,
        // compact its largeLayout and showProgress its usePicasso, and fixedSize is false.
        PuzzleListAdapter puzzleAdapter = new PuzzleListAdapter(level.imagePath, false, level.pieces, this.compact,
                this.showProgress, this.listener);
        viewHolder.itemsList.setAdapter(puzzleAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(viewHolder.itemsList.getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        viewHolder.itemsList.setLayoutManager(manager);
        // A recycled row still carries the spacing decoration of its previous bind
        if (viewHolder.itemsList.getItemDecorationCount() != 0) {
            viewHolder.itemsList.removeItemDecorationAt(0);
        }
        GridSpacingDecoration decoration;
        if (this.compact) {
            // The span count is the inner item count. Every tile therefore falls in the first span
            // and gets top spacing, and its column equals its position.
            decoration = new GridSpacingDecoration(puzzleAdapter.getItemCount(), 20, true);
        } else {
            decoration = new GridSpacingDecoration(puzzleAdapter.getItemCount(), 30, true);
        }
        viewHolder.itemsList.addItemDecoration(decoration);
        // Turns off nested scrolling for the inner list and keeps up to five off-screen tiles
        // cached before they are recycled.
        viewHolder.itemsList.setNestedScrollingEnabled(false);
        viewHolder.itemsList.setHasFixedSize(true);
        viewHolder.itemsList.setItemViewCacheSize(5);
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        // Outer adapter, reached by the click listeners
        public final CollectionListAdapter adapter = CollectionListAdapter.this;
        public final TextView titleLabel;
        public final RecyclerView itemsList;
        public final TextView arrowButton;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            this.titleLabel = itemView.findViewById(R.id.collectionNameLabel);
            this.itemsList = itemView.findViewById(R.id.collection);
            this.arrowButton = itemView.findViewById(R.id.arrowButton);
            // The listener is created once per holder and looks up the position only when tapped,
            // so it stays correct after the holder is rebound.
            arrowButton.setOnClickListener(new ArrowClickListener(this));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
