/*
 * Hides the finish popup's decorations so the picture behind them shows. It stops the running
 * animations first, then sets every visible view in the shared contents list to INVISIBLE.
 * ShowPopupClickListener uses the same list to undo this, so the two stay in step as long as both
 * read contents.
 */
package app.puzzle.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The show-image button: hides the popup's buttons, labels, rays, stars, particles and backdrop,
 * so the finished picture can be seen. A tap on the popup brings them back
 * (ShowPopupClickListener).
 */
public final class HidePopupClickListener implements View.OnClickListener {
    public final FinishGamePopup popup;
    public final Button shareButton;
    public final TextView timeLabel;
    public final TextView piecesLabel;

    public HidePopupClickListener(FinishGamePopup popup, Button shareButton, TextView timeLabel, TextView piecesLabel) {
        this.popup = popup;
        this.shareButton = shareButton;
        this.timeLabel = timeLabel;
        this.piecesLabel = piecesLabel;
    }

    @Override
    public final void onClick(View it) {
        // A view with a running animation is drawn even when invisible, so the rays and the
        // backdrop drop theirs; ShowPopupClickListener restarts the rays.
        popup.rays1.clearAnimation();
        popup.rays2.clearAnimation();
        popup.blackView.clearAnimation();
        // INVISIBLE rather than GONE keeps each view's place in the layout, so bringing the views
        // back moves nothing.
        View[] views = contents(popup, this.shareButton, this.timeLabel, this.piecesLabel);
        for (View view : views) {
            // A share button already gone (no snapshot) stays gone.
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** What the show-image button hides and a tap on the popup brings back. */
    static View[] contents(FinishGamePopup popup, Button shareButton, TextView timeLabel, TextView piecesLabel) {
        // Both listeners read this one array. A view added here is hidden and restored by both,
        // and one left out stays on screen while the picture is shown.
        return new View[]{popup.yesButton, popup.showImageButton, shareButton, timeLabel, piecesLabel,
                popup.rays1, popup.rays2, popup.star1, popup.star2, popup.star3, popup.particles, popup.blackView};
    }
}
