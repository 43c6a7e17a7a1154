/*
 * Confirmation popup with two buttons: yesButton reports confirmation through the DoneCallback,
 * while shareButton only hides the popup. Both buttons stay disabled from construction until show
 * has attached the popup, and they are disabled again on the first tap, so one tap takes effect
 * once.
 */
package app.puzzle.ui.dialog;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.puzzle.listeners.DoneCallback;
import app.puzzle.listeners.FontSet;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public class DeletePuzzlePopup extends BasePopup {
    public final Button yesButton;
    public final Button shareButton;

    @SuppressLint("InflateParams")
    public DeletePuzzlePopup(LayoutInflater layoutInflater, FontSet fontSet, DoneCallback listener) {
        super(layoutInflater.getContext(), false);

        this.listener = listener;

        this.popupView = layoutInflater.inflate(R.layout.popup_delete_puzzle, null);
        this.blackView = layoutInflater.inflate(R.layout.popup_blackview, null);
        this.shareButton = this.popupView.findViewById(R.id.shareButton);
        this.yesButton = this.popupView.findViewById(R.id.yesButton);
        this.shareButton.setOnClickListener(this::onShareClicked);
        this.yesButton.setOnClickListener(this::onYesClicked);
        this.blackView.setOnClickListener(NoOpClickListener.INSTANCE);
        this.shareButton.setEnabled(false);
        this.yesButton.setEnabled(false);

        if (fontSet.loaded) {
            this.shareButton.setTypeface(fontSet.bodyFont);
            this.yesButton.setTypeface(fontSet.bodyFont);
        }

    }

    public final DoneCallback listener;

    @Override
    public void show(ViewGroup layout) {
        super.show(layout);
        this.shareButton.setEnabled(true);
        this.yesButton.setEnabled(true);
    }

    /**
     * Hides without invoking the DoneCallback.
     */
    public void onShareClicked(View it) {
        this.shareButton.setEnabled(false);
        this.yesButton.setEnabled(false);
        super.hide();
    }

    public void onYesClicked(View it) {
        // The callback runs before the buttons are disabled and before the hide animation starts,
        // so the popup is still attached while it runs.
        this.listener.onDone();
        this.shareButton.setEnabled(false);
        this.yesButton.setEnabled(false);
        super.hide();
    }
}
