/*
 * Single-button popup that shows a message and, when yesButton is tapped, calls the TapCallback
 * and hides itself. The button stays disabled until show has attached the popup and is disabled
 * again on tap, so the callback runs once per show.
 */
package app.puzzle.ui.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.puzzle.listeners.FontSet;
import app.puzzle.listeners.TapCallback;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public class MessagePopup extends BasePopup {
    public final TapCallback listener;
    public final Button yesButton;

    @SuppressLint("InflateParams")
    public MessagePopup(LayoutInflater layoutInflater, String message, FontSet fontSet, TapCallback listener) {
        super(layoutInflater.getContext(), false);
        this.listener = listener;
        this.popupView = layoutInflater.inflate(R.layout.popup_message, null);
        this.blackView = layoutInflater.inflate(R.layout.popup_blackview, null);
        TextView messageLabel = this.popupView.findViewById(R.id.messageLabel2);
        this.yesButton = this.popupView.findViewById(R.id.yesButton);
        messageLabel.setText(message);
        this.yesButton.setOnClickListener(this::onYesClicked);
        // The backdrop takes taps, so they do not reach the views behind the popup.
        this.blackView.setOnClickListener(NoOpClickListener.INSTANCE);
        if (fontSet.loaded) {
            this.yesButton.setTypeface(fontSet.bodyFont);
        }

        this.yesButton.setEnabled(false);
    }

    public void onYesClicked(View it) {
        // The callback runs before hiding starts; the popup and the backdrop are detached only
        // after their hide animations end.
        this.listener.onTap();
        this.yesButton.setEnabled(false);
        super.hide();
    }

    @Override
    public void show(ViewGroup layout) {
        super.show(layout);
        this.yesButton.setEnabled(true);
    }
}
