/*
 * Shared show and hide behavior for overlay popups built from two views: a full-screen backdrop
 * (blackView) and the popup content (popupView). A subclass must assign both before show is
 * called. show adds both views to a ConstraintLayout, pins the popup to all four edges and plays
 * the entry animations. hide plays the exit animations and, as each one ends, posts a runnable to
 * the main looper that detaches the matching view. The four Animation objects are loaded once per
 * popup and reused on every show and hide.
 */
package app.puzzle.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

public abstract class BasePopup {
    public View popupView;
    public final Animation showAnimation;
    public final Animation hideAnimation;
    public View blackView;
    public final Animation blackViewShowAnimation;
    public final Animation blackViewHideAnimation;

    public BasePopup(Context context, boolean fullInterstitial) {
        this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_show);
        this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_hide);
        // Only the backdrop's entry animation changes when fullInterstitial is true; the other
        // three are the same for every popup.
        this.blackViewShowAnimation = AnimationUtils.loadAnimation(context, fullInterstitial ? R.anim.popup_blackview_prepare_puzzle_show : R.anim.popup_blackview_show);
        this.blackViewHideAnimation = AnimationUtils.loadAnimation(context, R.anim.popup_blackview_hide);
    }

    public void show(ViewGroup layout) {
        // -1 is MATCH_PARENT, so the backdrop fills the layout. It is added first, so the popup is
        // drawn on top of it.
        RelativeLayout.LayoutParams blackViewParams = new RelativeLayout.LayoutParams(-1, -1);
        layout.addView(this.blackView, blackViewParams);
        ConstraintLayout.LayoutParams popupParams = new ConstraintLayout.LayoutParams(-1, -1);
        layout.addView(this.popupView, popupParams);
        ConstraintSet constraintSet = new ConstraintSet();
        // The layout must be a ConstraintLayout or this cast throws ClassCastException, and the
        // popup needs a view id for the constraints to refer to it.
        ConstraintLayout constraintLayout = (ConstraintLayout)layout;
        constraintSet.clone(constraintLayout);
        constraintSet.centerHorizontally(this.popupView.getId(), ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0, 0.5F);
        constraintSet.connect(this.popupView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(this.popupView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(this.popupView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(this.popupView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.applyTo(constraintLayout);
        constraintLayout.requestLayout();
        this.popupView.startAnimation(this.showAnimation);
        this.blackView.startAnimation(this.blackViewShowAnimation);
    }

    public void hide() {
        this.popupView.startAnimation(this.hideAnimation);
        this.blackView.startAnimation(this.blackViewHideAnimation);
        // The listeners are set on the shared Animation objects, so each hide replaces the
        // previous ones. Posting defers the removal to a later main-thread message, after the
        // animation callback has returned.
        this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                (new Handler(Looper.getMainLooper())).post(new RemovePopupRunnable(BasePopup.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        this.blackViewHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                (new Handler(Looper.getMainLooper())).post(new RemoveBlackViewRunnable(BasePopup.this));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }
}
