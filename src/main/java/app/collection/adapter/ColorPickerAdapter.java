/*
 * Shows every color in ColorSwatch.swatches as a tappable swatch in a RecyclerView, and draws the
 * swatch at selectedIndex with a distinct selected background. Binding swaps the background
 * drawable for each position and then tints it with that swatch's RGB. Each holder attaches a
 * click listener that reaches back to this adapter through its adapter field. The first selection
 * comes from matching the given swatch by its color channels.
 */
package app.collection.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.listeners.ColorSwatch;
import app.puzzle.listeners.Selectable;

import androidx.core.content.ContextCompat;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Selectable listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder viewHolder = (ColorViewHolder) holder;

        // The drawable is set again on every bind because a recycled holder may still carry the
        // other state's background.
        if (position == this.selectedIndex) {
            viewHolder.colorView.setBackground(ContextCompat.getDrawable(viewHolder.colorView.getContext(), R.drawable.color_selected));
        } else {
            viewHolder.colorView.setBackground(ContextCompat.getDrawable(viewHolder.colorView.getContext(), R.drawable.color_normal));
        }

        // mutate gives this view its own drawable state, so setting the color does not tint other
        // views that use the same drawable resource.
        GradientDrawable background = (GradientDrawable) viewHolder.colorView.getBackground().mutate();
        ColorSwatch color = ColorSwatch.swatches.get(position);

        background.setColor(Color.rgb(color.red, color.green, color.blue));
    }

    public int selectedIndex;

    public ColorPickerAdapter(ColorSwatch selected, Selectable listener) {
        super();

        this.listener = listener;
        this.selectedIndex = findColorIndex(selected);
    }

    @Override
    public int getItemCount() {
        return ColorSwatch.swatches.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View result = inflater.inflate(R.layout.adapter_color, parent, false);

        return new ColorViewHolder(result);
    }

    /**
     * Compares red, green and blue only, so any swatch with equal channels matches. With no match
     * it returns 0, the first swatch, not -1.
     */
    public int findColorIndex(ColorSwatch color) {
        for (int i = 0; i < ColorSwatch.swatches.size(); ++i) {
            ColorSwatch option = ColorSwatch.swatches.get(i);

            if (color.red == option.red &&
                    color.green == option.green &&
                    color.blue == option.blue) {
                return i;
            }
        }

        return 0;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        // Outer adapter, reached by the click listener
        public final ColorPickerAdapter adapter = ColorPickerAdapter.this;

        public final View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            colorView = itemView.findViewById(R.id.colorView);
            colorView.setOnClickListener(new SizeSelectListener(this));
        }
    }
}
