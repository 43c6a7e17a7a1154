/*
 * Handles the main button. It hides the panel root at once and then posts ShowOptionsBarRunnable,
 * which makes the root visible again and slides the options bar in.
 */
package app.graphics;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

public final class MainButtonClickListener implements View.OnClickListener {
    public final Button button;
    public final ControlPanel panel;

    public MainButtonClickListener(ControlPanel panel, Button button) {
        this.panel = panel;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        ControlPanel panel = this.panel;
        panel.root.setVisibility(View.GONE);
        new Handler(this.button.getContext().getMainLooper()).post(new ShowOptionsBarRunnable(panel));
    }
}
