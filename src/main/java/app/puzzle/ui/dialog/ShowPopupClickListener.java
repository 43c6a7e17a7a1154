/*
 * Undoes HidePopupClickListener. It sets every view that is INVISIBLE in the shared contents list
 * back to VISIBLE and restarts the two ray animations, which the hide step had cleared.
 */
package app.puzzle.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A tap on the finish popup brings back what HidePopupClickListener hid.
 */
public final class ShowPopupClickListener implements View.OnClickListener {
    public final FinishGamePopup popup;
    public final Button shareButton;
    public final TextView timeLabel;
    public final TextView piecesLabel;

    public ShowPopupClickListener(FinishGamePopup popup, Button shareButton, TextView timeLabel, TextView piecesLabel) {
        this.popup = popup;
        this.shareButton = shareButton;
        this.timeLabel = timeLabel;
        this.piecesLabel = piecesLabel;
    }

    @Override
    public final void onClick(View it) {
        // Nothing is hidden while the yes button shows.
        if (popup.yesButton.getVisibility() == View.VISIBLE) {
            return;
        }
        // Only INVISIBLE views are restored, so a view that was GONE before hiding, such as a
        // share button with no snapshot, stays gone.
        View[] views = HidePopupClickListener.contents(popup, this.shareButton, this.timeLabel, this.piecesLabel);
        for (View view : views) {
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
        // The stored animations are started again because the hide step cleared them. A second
        // show without a hide in between returns early at the yes button check.
        popup.rays1.startAnimation(popup.rays1Animation);
        popup.rays2.startAnimation(popup.rays2Animation);
    }
}
