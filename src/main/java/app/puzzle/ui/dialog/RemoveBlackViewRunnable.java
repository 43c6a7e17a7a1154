/*
 * Detaches a popup's backdrop from whatever parent holds it. When the backdrop has no parent the
 * run does nothing, so running it more than once does no harm.
 */
package app.puzzle.ui.dialog;

import android.view.ViewGroup;

public final class RemoveBlackViewRunnable implements Runnable {
    public final BasePopup listener;

    public RemoveBlackViewRunnable(BasePopup listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        BasePopup popup = this.listener;
        ViewGroup parent = (ViewGroup)popup.blackView.getParent();
        if (parent != null) {
            parent.removeView(popup.blackView);
        }

    }
}
