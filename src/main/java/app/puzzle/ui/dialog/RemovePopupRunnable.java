/*
 * Detaches a popup's content view from whatever parent holds it. When the view has no parent the
 * run does nothing, so running it more than once does no harm.
 */
package app.puzzle.ui.dialog;

import android.view.ViewGroup;

public final class RemovePopupRunnable implements Runnable {
    public final BasePopup listener;

    public RemovePopupRunnable(BasePopup listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        BasePopup popup = this.listener;
        ViewGroup parent = (ViewGroup)popup.popupView.getParent();
        if (parent != null) {
            parent.removeView(popup.popupView);
        }

    }
}
