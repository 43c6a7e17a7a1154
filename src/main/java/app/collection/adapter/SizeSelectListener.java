/*
 * Handles a tap on a colour picker row. It records the row as the adapter's selectedIndex, stores
 * a new ColorSwatch copied from the swatch at that position as the background theme, and redraws
 * every row. The position must fall within swatches.
 */
package app.collection.adapter;

import android.view.View;

import app.puzzle.listeners.ColorSwatch;
import app.puzzle.settings.SettingsManager;

public final class SizeSelectListener implements View.OnClickListener {

    public final ColorPickerAdapter.ColorViewHolder owner;

    public SizeSelectListener(ColorPickerAdapter.ColorViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        ColorPickerAdapter.ColorViewHolder holder = this.owner;
        int position = holder.getAdapterPosition();
        holder.adapter.selectedIndex = position;
        ColorSwatch swatch = ColorSwatch.swatches.get(position);
        int red = swatch.red;
        int green = swatch.green;
        int blue = swatch.blue;
        SettingsManager.getInstance().preferences.backgroundTheme = new ColorSwatch(red, green, blue);
        holder.adapter.notifyDataSetChanged();
    }
}
