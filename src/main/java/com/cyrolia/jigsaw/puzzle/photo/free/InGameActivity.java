package com.cyrolia.jigsaw.puzzle.photo.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.collection.ui.ReviewFlowListener;
import app.collection.ui.ZoomClickListener;
import app.puzzle.listeners.Sized;
import app.puzzle.listeners.Tagged;
import app.puzzle.listeners.TimerListener;
import app.puzzle.data.Puzzle;
import app.puzzle.settings.PageView;
import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.FinishGamePopup;
import app.puzzle.ui.dialog.OptionsPopup;
import app.graphics.ControlPanel;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;

public class InGameActivity extends Activity {
    public MySurfaceView surfaceView;
    public Button zoomButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OptionsPopup.busy = false; // a popup left open by a closed game screen went with it

		final LayoutInflater inflater = LayoutInflater.from(this);
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.screen_game, null);

        // Screen size lives in static ScreenMetrics. It is measured only while either dimension is
        // still zero, so later activities reuse the first measurement.
        if(ScreenMetrics.width == 0 || ScreenMetrics.height == 0) {
            //ACCIONS AMB EL TAMANY DE LA PANTALLA
            Context context = getApplicationContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display;
            if (wm != null) {
                display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);

                int screenWidth, screenHeight;
                // getRealSize exists only from API 17 and includes the system bars. Older devices
                // fall back to the metrics size, which can be smaller.
                if(Build.VERSION.SDK_INT>=17) {
                    Point realSize = new Point();
                    wm.getDefaultDisplay().getRealSize(realSize);
                    screenWidth = realSize.x;
                    screenHeight = realSize.y;
                } else {
                    screenWidth = metrics.widthPixels;
                    screenHeight = metrics.heightPixels;
                }
                ScreenMetrics.width = screenWidth;
                ScreenMetrics.height = screenHeight;
            }
        }

        //Si no s'ha mostrat mai, mostrem el Button al recorrer la caja
        zoomButton = (Button) root.findViewById(R.id.ZoomButtonId);
		// The hint is shown only until the player has been told about zoom, and only when
		// difficulty is at least 1. Otherwise the button is removed.
		if(!SettingsManager.getInstance().preferences.zoomInformed && SettingsManager.getInstance().catalog.difficulty >= 1){
            //Fem que pareixca que brilla
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setDuration(1000); // 1 second duration for each animation cycle
            fadeInAnimation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
            fadeInAnimation.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.
            zoomButton.startAnimation(fadeInAnimation);

			zoomButton.setOnClickListener(new ZoomClickListener(this, inflater, root));
		}
		else
		{
			//Ja ha interactuat amb això, no el mostrem més (ja no necessitem el botó)
			root.removeView(zoomButton);
			// A null zoomButton tells the surface listener's onPause that there is no hint to stop
			// or remove.
			zoomButton = null;
		}

		//CONTROL PANEL
		final ControlPanel controlPanel = new ControlPanel(root.findViewById(R.id.barraOpcionsConstraintLayout),
				root.findViewById(R.id.MainButtonId), SettingsManager.getInstance().preferences.previewMode,
                new SizedCallback(this, inflater, root));

		//OPENGLSURFACEVIEW
        surfaceView = (MySurfaceView) root.findViewById(R.id.glSurfaceId);                              //obtenemos el glSurfaceId para pintar ahí el PageView (game)

        // onZoomDiscovered here ends the zoom hint for good. It stops the pulsing, drops the button and
        // sets zoomInformed, so later onCreate calls skip the hint.
        surfaceView.gameListener = new FinishHandler(this){
            @Override
            public void onZoomDiscovered() {
                // The null check covers the case where onCreate already removed the button.
                if(zoomButton != null) {
                    if(zoomButton.getAnimation() != null) {
                        zoomButton.getAnimation().cancel();
                    }
                    zoomButton.setAnimation(null);
                    root.removeView(zoomButton);
                }
                //Ja ha interactuat amb això, no el mostrem més (ja no necessitem el botó)
                SettingsManager.getInstance().preferences.zoomInformed = true;
            }

            @Override
            public void onSolved(long secondsPlaying) {
                Puzzle puzzle = SettingsManager.getInstance().getSelectedPuzzle(getApplicationContext());
                int puzzleSize = SettingsManager.getInstance().catalog.difficulty;

                //Mostrem missatge per resoldre
                final FinishGamePopup finishGamePopup = new FinishGamePopup(inflater, SettingsManager.getInstance().statistics,
                        secondsPlaying, SettingsManager.getInstance().preferences.highDensity,
                        puzzle.getPieceCountLabel(puzzleSize), new FinishHandler.Callback(this));          //missatge requadra't de finalització del puzzle

                finishGamePopup.show(root);

                int resolved = SettingsManager.getInstance().preferences.puzzlesSolved;
                // Asks for an in-app review only when puzzlesSolved modulo 10 is 4, as stored at
                // this point, so on 4, 14, 24 and so on.
                if(resolved % 10 == 4){
                    // Review failures are only recorded. The finish popup has already been shown
                    // above, so a failing review flow cannot block it.
                    try {
                        playInAppReview();
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }
            private void playInAppReview() {
                Context activity = getApplicationContext();

                ReviewManager manager = ReviewManagerFactory.create(activity);
                manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(InGameActivity.this, manager));
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onTick() {
            }
        };
		// Cleared before the game and content view are set, so the surface starts unpaused.
		surfaceView.paused = false;

        //AQUÍ LE PASAMOS EL GAME AL SURFACEVIEW
		surfaceView.game = new PageView(controlPanel);

		//CARGAMOS LA VIEW DEL JUEGO
		setContentView(root);

        // findViewById on the activity only works here because setContentView has already run.
        if(SettingsManager.getInstance().preferences.adsEnabled){
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else
        {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();

        // Settings are saved on every pause, so flags changed during play, such as zoomInformed,
        // are written out even if the process is later killed.
        surfaceView.onPause();

		SettingsManager.getInstance().save(this);
	}

	@Override
	public void onResume() {
		super.onResume();

        //Abrimos la view del juego
		surfaceView.onResume();
	}

	/**
	 * super is not called, so the back key never finishes the activity during a game.
	 */
	@Override
	public void onBackPressed() {
		// El botón atrás no hace nada durante la partida
	}

    /**
     * What the control panel's listeners are given: this activity, and the inflater and root view
     * that the options popup is built with and shown in.
     */
    public static class SizedCallback implements Sized {
        public final InGameActivity activity;
        public final LayoutInflater popupHost;
        public final ViewGroup popupParent;

        public SizedCallback(InGameActivity activity, LayoutInflater popupHost,
                             ViewGroup popupParent) {
            this.activity = activity;
            this.popupHost = popupHost;
            this.popupParent = popupParent;
        }
    }

    /**
     * Base of the surface view's listener built in onCreate, which ends the zoom hint and shows the
     * finish popup. It keeps the activity, also as the Context the finish popup's share action
     * reads its texts from.
     */
    public abstract static class FinishHandler implements TimerListener {
        public final InGameActivity activity;
        public final Context context;

        public FinishHandler(InGameActivity activity) {
            this.activity = activity;
            this.context = activity;
        }

        /**
         * Handed to the finish popup, whose OK and share buttons reach the activity through it.
         */
        public static class Callback implements Tagged {
            public final FinishHandler owner;

            public Callback(FinishHandler owner) {
                this.owner = owner;
            }
        }
    }
}
