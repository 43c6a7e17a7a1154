/*
 * Feeds a horizontal strip of puzzle tiles from a list of PieceInfo, picking one of three row
 * layouts by each item's column value. Binding sizes each tile from ScreenMetrics unless fixedSize
 * is set. It then loads the picture from a file, a Picasso url request or a drawable resource, and
 * fills in the stars or the recent-progress labels. The holders attach click and long-click
 * listeners that read the tapped item back through the holder's adapter field and report to the
 * shared CollectionListener.
 */
package app.collection.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

import app.puzzle.listeners.CollectionListener;
import app.puzzle.model.PieceInfo;
import app.puzzle.settings.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class PuzzleListAdapter extends RecyclerView.Adapter {

    /**
     * Read only by the long-press listener, which acts only when this equals "000".
     */
    public final String collectionName;
    /**
     * When true, bind skips the screen-based sizing, and the tile's parent gets a match-parent
     * width and a wrap-content height.
     */
    public final boolean fixedSize;
    public final CollectionListener listener;
    /**
     * The caller's list is kept as is, not copied, so setItems also changes that list. A null
     * argument becomes a new empty list.
     */
    public final List<PieceInfo> items;
    public final boolean largeLayout;
    public final boolean usePicasso;
    /**
     * Spacing subtracted once per column when sizing tiles: 30, or 20 with largeLayout.
     */
    public float itemSize = 30.0F;

    public PuzzleListAdapter(String collectionName, boolean fixedSize, List<PieceInfo> items, boolean largeLayout, boolean usePicasso, CollectionListener listener) {
        this.collectionName = collectionName;
        this.listener = listener;
        this.fixedSize = fixedSize;
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }

        this.largeLayout = largeLayout;
        if (largeLayout) {
            this.itemSize = 20.0F;
        }

        this.usePicasso = usePicasso;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PuzzleViewHolder holder;
        // The view type from getItemViewType picks both the layout and the holder subclass that
        // bind later casts to.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recent, parent, false);
            holder = new RecentViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collection_superpuzzle, parent, false);
            holder = new SuperPuzzleViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collection, parent, false);
            holder = new PuzzleViewHolder(view);
        }

        return holder;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PuzzleViewHolder viewHolder = (PuzzleViewHolder) holder;
        // A fresh params object is made on each bind and set on the image's parent rather than the
        // image, so a recycled tile never keeps its previous size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!fixedSize) {
            int screenSize;
            float spacing;
            float columns;
            double available;
            double divisor;
            // The column count and divisor depend on largeLayout and orientation. For example,
            // portrait, not large, with usableWidth 1080: (1080 - 30 * 4) / 2.6 = 369.2, so the
            // tile is 369 by 369.
            if (largeLayout) {
                if (ScreenMetrics.isLandscape) {
                    screenSize = ScreenMetrics.usableWidth;
                    spacing = this.itemSize;
                    columns = 8.0F;
                    available = screenSize - spacing * 8.0F;
                    divisor = 6.6;
                } else {
                    screenSize = ScreenMetrics.usableWidth;
                    spacing = this.itemSize;
                    columns = 5.0F;
                    available = screenSize - spacing * 5.0F;
                    divisor = 4.2;
                }
            } else if (ScreenMetrics.isLandscape) {
                screenSize = ScreenMetrics.usableWidth;
                spacing = this.itemSize;
                columns = 7.0F;
                available = screenSize - spacing * 7.0F;
                divisor = 5.5;
            } else {
                screenSize = ScreenMetrics.usableWidth;
                spacing = this.itemSize;
                columns = 4.0F;
                available = screenSize - spacing * 4.0F;
                divisor = 2.6;
            }
            // Height and width come from the same formula, so the tile is square. The int cast
            // drops the fraction.
            params.height = (int) (available / divisor);
            double width = screenSize - spacing * columns;
            params.width = (int) (width / divisor);
        }
        ((ViewGroup) viewHolder.image.getParent()).setLayoutParams(params);
        PieceInfo item = items.get(position);
        loadImage: {
            RoundedBitmapDrawable drawable;
            // imageRes -1 marks a file-backed item. decodeFile returns null for an unreadable
            // file; the factory only logs it, and the drawable is still shown.
            if (item.imageRes == -1) {
                Resources resources = viewHolder.image.getResources();
                String filePath = item.tag;
                drawable = RoundedBitmapDrawableFactory.create(resources, filePath);
            } else {
                // With usePicasso, the url request is tried first, using imageRes as both
                // placeholder and error image. An imageRes of 0 throws, and the catch falls
                // through to decoding imageRes below.
                if (usePicasso) {
                    try {
                        // Rounds the loaded bitmap with radius 20 and no margin. LOW priority lets
                        // other requests load ahead of these tiles.
                        RequestCreator request = Picasso.get().load(item.url);
                        request.transform(new RoundedCornersTransformation(20, 0));
                        int placeholderRes = item.imageRes;
                        request.placeholder(placeholderRes);
                        request.priority(Picasso.Priority.LOW);
                        int errorRes = item.imageRes;
                        request.error(errorRes);
                        request.into(viewHolder.image, null);
                        // Leaving the block skips the local drawable, so it does not replace what
                        // Picasso sets.
                        break loadImage;
                    } catch (Exception ignored) {
                    }
                }
                drawable = RoundedBitmapDrawableFactory.create(viewHolder.image.getResources(),
                        BitmapFactory.decodeResource(viewHolder.image.getResources(), item.imageRes));
            }
            // Uses the same radius, 20, as the Picasso transformation, so both paths give matching
            // corners.
            drawable.setCornerRadius(20.0F);
            viewHolder.image.setImageDrawable(drawable);
        }
        // Column 1 marks a recent item, which shows labels instead of stars. Every branch sets the
        // star state, since a recycled holder keeps its old icon. starState 3 and 2 pick the two
        // drawables, and any other value hides the icon.
        if (item.column != 1) {
            int stars = item.starState;
            if (stars == 3) {
                viewHolder.starIcon.setVisibility(View.VISIBLE);
                viewHolder.starIcon.setImageResource(R.drawable.stars_completed);
            } else if (stars != 2) {
                viewHolder.starIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.starIcon.setVisibility(View.VISIBLE);
                viewHolder.starIcon.setImageResource(R.drawable.star_incompleted);
            }
        } else {
            // The cast holds because column 1 maps to view type 1, for which onCreateViewHolder
            // builds a RecentViewHolder.
            RecentViewHolder recentHolder = (RecentViewHolder) viewHolder;
            recentHolder.piecesLabel.setText(item.caption);
            recentHolder.percentLabel.setText(item.description);
        }
        // Column 3 tiles have also run the star branch above, since SuperPuzzleViewHolder extends
        // PuzzleViewHolder.
        if (item.column == 3) {
            ((SuperPuzzleViewHolder) viewHolder).superSizeLabel.setText(item.text);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Columns 1 and 3 keep their own types. Every other value, 0 included, becomes the
        // standard type 2.
        int type = this.items.get(position).column;
        if(type == 1) return 1;
        else if(type == 3) return 3;
        else return 2;
    }

    public void setItems(List<PieceInfo> newItems) {
        // clear runs before addAll, so newItems must be a different list: passing items itself
        // leaves it empty. notifyDataSetChanged then rebinds every tile.
        this.items.clear();
        this.items.addAll(newItems);
        this.notifyDataSetChanged();
    }

    /**
     * Base holder for all three layouts. A tap sends the item's label to onPause, and a long press
     * goes to PuzzleLongClickListener.
     */
    public class PuzzleViewHolder extends RecyclerView.ViewHolder {

        // Outer adapter, reached by the click listeners
        public final PuzzleListAdapter adapter = PuzzleListAdapter.this;
        public final ImageView image;
        public final ImageView starIcon;

        public PuzzleViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.puzzleImage);
            this.starIcon = view.findViewById(R.id.starImage);
            // The listeners are made once per holder and read the position only when fired, so
            // they follow rebinding.
            this.image.setOnClickListener(new PuzzleClickListener(this));
            this.image.setOnLongClickListener(new PuzzleLongClickListener(this));
        }
    }

    public class RecentViewHolder extends PuzzleViewHolder {

        public final TextView piecesLabel;
        public final TextView percentLabel;

        public RecentViewHolder(View view) {
            super(view);
            this.piecesLabel = view.findViewById(R.id.piecesLabel);
            this.percentLabel = view.findViewById(R.id.percentLabel);
            // Replaces the listeners the base constructor set, so recent tiles report the item's
            // alt instead of its label.
            this.image.setOnClickListener(new RecentClickListener(this));
            this.image.setOnLongClickListener(new RecentLongClickListener(this));
        }
    }

    public class SuperPuzzleViewHolder extends PuzzleViewHolder {

        public final TextView superSizeLabel;

        public SuperPuzzleViewHolder(View view) {
            super(view);
            this.superSizeLabel = view.findViewById(R.id.superPuzzleSizeLabel);
        }
    }
}
