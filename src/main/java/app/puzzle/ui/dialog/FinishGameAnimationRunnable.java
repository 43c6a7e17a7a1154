/*
 * Starts the celebration effects of a FinishGamePopup once it is on screen: both ray animations,
 * enabling the yes button, and three stars that fade in while sliding up.
 */
package app.puzzle.ui.dialog;

import android.view.animation.DecelerateInterpolator;

import app.puzzle.settings.ScreenMetrics;

public final class FinishGameAnimationRunnable implements Runnable {
    public final FinishGamePopup popup;

    public FinishGameAnimationRunnable(FinishGamePopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        FinishGamePopup popup = this.popup;
        popup.rays1.startAnimation(popup.rays1Animation);
        popup.rays2.startAnimation(popup.rays2Animation);
        popup.yesButton.setEnabled(true);
        // The offsets scale with screen width. At 1080 px, star1 and star3 rise 60 px over 1000 ms
        // and star2 rises 144 px over 1500 ms.
        popup.star1.animate().setInterpolator((new DecelerateInterpolator())).translationY(-ScreenMetrics.width / 18F).alpha(1.0F).setDuration(1000L).start();
        popup.star2.animate().setInterpolator((new DecelerateInterpolator())).translationY(-ScreenMetrics.width / 7.5F).alpha(1.0F).setDuration(1500L).start();
        popup.star3.animate().setInterpolator((new DecelerateInterpolator())).translationY(-ScreenMetrics.width / 18F).alpha(1.0F).setDuration(1000L).start();
    }
}
