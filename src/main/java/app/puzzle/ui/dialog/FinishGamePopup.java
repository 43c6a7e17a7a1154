/*
 * End-of-game popup that shows the elapsed time as hh:mm:ss and the piece count, with rays, stars
 * and an optional particle view. The constructor wires everything while the popup is hidden. show
 * attaches it and posts FinishGameAnimationRunnable, and the end of rays1Animation reveals
 * showImageButton. The share button appears only when snapshot.jpg exists in the files directory,
 * and yesButton finishes the activity reached through the Tagged callback.
 */
package app.puzzle.ui.dialog;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.puzzle.listeners.FontSet;
import app.puzzle.listeners.Tagged;

import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.R;
import com.cyrolia.jigsaw.puzzle.photo.free.views.utils.popup.ParticleSystem;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class FinishGamePopup extends BasePopup {
    public final Button yesButton;
    public final Button showImageButton;
    public final ImageView rays1;
    public final ImageView rays2;
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ParticleSystem particles;
    public final Animation rays1Animation;
    public final Animation rays2Animation;
    /**
     * Expected to be an InGameActivity.FinishHandler.Callback, because onYesClicked and
     * ShareClickListener cast it to reach the activity.
     */
    public final Tagged tagged;

    @SuppressLint("InflateParams")
    public FinishGamePopup(LayoutInflater layoutInflater,
                           FontSet fontSet,
                           long timeMiliseconds,
                           boolean isFirstTime,
                           String qtyPieces,
                           Tagged tagged) {
        super(layoutInflater.getContext(), false);
        this.tagged = tagged;

        this.popupView = layoutInflater.inflate(R.layout.popup_finish_game, null);
        this.blackView = layoutInflater.inflate(R.layout.popup_blackview_finish, null);
        this.yesButton =  this.popupView.findViewById(R.id.yesButton);
        this.showImageButton =  this.popupView.findViewById(R.id.showImageButton);
        // Hidden and disabled until rays1Animation ends, so it cannot be tapped before the rays
        // have played.
        this.showImageButton.setEnabled(false);
        this.showImageButton.setAlpha(0F);

        Button shareButton =  this.popupView.findViewById(R.id.shareButton);
        TextView timeValueLabel =  this.popupView.findViewById(R.id.timeValueLabel);
        TextView piecesValueLabel =  this.popupView.findViewById(R.id.piecesValueLabel);

        this.rays1 =  this.popupView.findViewById(R.id.rays1Image);
        this.rays2 =  this.popupView.findViewById(R.id.rays2Image);

        this.star1 =  this.popupView.findViewById(R.id.star1Image);
        this.star2 =  this.popupView.findViewById(R.id.star2Image);
        this.star3 =  this.popupView.findViewById(R.id.star3Image);
        this.particles =  this.popupView.findViewById(R.id.viewParticlesId);

        // The particle view is detached from the layout unless isFirstTime is true.
        if (!isFirstTime) {
            ((ViewGroup) this.popupView).removeView(this.particles);
        }

        this.rays1Animation = AnimationUtils.loadAnimation(this.popupView.getContext(), R.anim.rays_animation);
        this.rays2Animation = AnimationUtils.loadAnimation(this.popupView.getContext(), R.anim.rays_animation2);

        this.rays1Animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FinishGamePopup.this.showImageButton.setEnabled(true);
                FinishGamePopup.this.showImageButton.setAlpha(1F);
            }
        });

        // Stays empty if the formatting below throws, and the time label then shows an empty
        // string.
        String time = "";

        try {
            long seconds = timeMiliseconds / 1000;

            // A negative duration is clamped to zero, which gives 00:00:00.
            if (seconds < 0) {
                seconds = 0;
            }

            String secondsString = formatTime(seconds % 60);
            String minutesString = formatTime(seconds % 3600 / 60);
            // Hours are not wrapped, so they can run past two digits. For example, 3725000 ms
            // gives 3725 s, which splits into 5 s, 2 min and 1 h and shows as 01:02:05.
            String hoursString = formatTime(seconds / 3600);

            time = hoursString + ":" + minutesString + ":" + secondsString;
        } catch(Exception e) {
            FirebaseCrashlytics.getInstance().log("time: " + timeMiliseconds);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        timeValueLabel.setText(time);
        piecesValueLabel.setText(qtyPieces);

        if (fontSet.loaded) {
            this.yesButton.setTypeface(fontSet.bodyFont);
            shareButton.setTypeface(fontSet.bodyFont);
        }

        this.yesButton.setOnClickListener(this::onYesClicked);
        // showImageButton and a tap anywhere on popupView get separate listeners, and both are
        // given the share button and the two value labels.
        this.showImageButton.setOnClickListener(new HidePopupClickListener(this, shareButton, timeValueLabel, piecesValueLabel));
        this.popupView.setOnClickListener(new ShowPopupClickListener(this, shareButton, timeValueLabel, piecesValueLabel));
        this.blackView.setOnClickListener(NoOpClickListener.INSTANCE);
        // The file is checked only here, so a snapshot written after construction does not make
        // the share button appear for this popup.
        File snapshot = new File(this.popupView.getContext().getFilesDir() + File.separator + "snapshot.jpg");
        if (snapshot.exists()) {
            shareButton.setOnClickListener(new ShareClickListener(this));
        } else {
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes the activity first, then disables the button and runs the hide animation. The cast
     * throws if tagged is some other Tagged type.
     */
    public void onYesClicked(View it) {
        ((InGameActivity.FinishHandler.Callback) this.tagged).owner.activity.finish();
        this.yesButton.setEnabled(false);
        super.hide();
    }

    /**
     * Pads to at least two digits: 7 becomes "07", 45 stays "45", and 120 stays "120".
     */
    public static String formatTime(long value) {
        return (value < 10 ? "0" : "") + value;
    }

    @Override
    public void show(ViewGroup layout) {
        // The effects are posted, so they start on a later main-thread message after the entry
        // animations have begun.
        super.show(layout);
        (new Handler(layout.getContext().getMainLooper())).post(new FinishGameAnimationRunnable(this));
    }
}
