/*
 * Shows the puzzles of the catalog's currently selected collection in a grid under its upper-cased
 * title. The user picks a difficulty and starts the game. The adapter listener acts only in
 * onPause, which opens the difficulty popup. Each popup callback selects the puzzle with that
 * value and calls openGame, and the return from the game (request 66) reloads the items. Ads load
 * when enabled, and SettingsManager is saved on every pause.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import app.puzzle.listeners.CollectionListener;
import app.puzzle.listeners.ProgressListener;
import app.collection.adapter.PuzzleListAdapter;
import app.collection.adapter.GridSpacingDecoration;
import app.puzzle.ui.dialog.PreparePuzzlePopup;
import app.collection.ui.CloseSelectCollectionListener;
import app.collection.ui.BannerAdActivity;
import app.collection.ui.SelectCollectionInterstitialLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoCache;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SelectCollectionActivity extends BannerAdActivity {
	/**
	 * This class only ever sets it to null, so a loaded ad arrives through this public field. When
	 * it is non-null and ads are enabled, openGame shows the ad instead of the game.
	 */
	public InterstitialAd interstitialAd = null;
	public PreparePuzzlePopup optionsDialog;
	public PuzzleListAdapter collectionAdapter;
	public static final int NONE = 0;

	/**
	 * If ads are enabled and an interstitial is loaded, this shows the ad and returns without
	 * starting the game. Otherwise it starts InGameActivity with request code 66, which
	 * onActivityResult answers by reloading the items.
	 */
	public static void openGame(SelectCollectionActivity ac) {
		if (SettingsManager.getInstance().preferences.adsEnabled) {
			if (ac.interstitialAd != null) {
				ac.interstitialAd.show(ac);
				return;
			}
		}
		ac.startActivityForResult(new Intent(ac, InGameActivity.class), 66);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		setContentView(R.layout.screen_collection);
		final ViewGroup mainView = (ViewGroup) findViewById(R.id.collectionMainView);

		RecyclerView collection = (RecyclerView) mainView.findViewById(R.id.collection);
		Button backButton = (Button) mainView.findViewById(R.id.backButton);
		TextView collectionNameLabel = (TextView) findViewById(R.id.collectionName);

		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// Logs the selected collection's id, so a collection must already be selected when this
		// screen opens.
		bundle.putString("collectionID", SettingsManager.getInstance().getSelectedCollection(getApplicationContext()).collectionId);
		mFirebaseAnalytics.logEvent("event_SelectCollection", bundle);

		collectionAdapter = new PuzzleListAdapter(
				SettingsManager.getInstance().getSelectedCollection(getApplicationContext()).collectionId,
				true,
				null,
				SettingsManager.getInstance().preferences.largeScreen,
				SettingsManager.getInstance().preferences.highDensity,
				new CollectionListener() {
					@Override
					public void onPause(String puzzleId) {

						// The puzzle is selected first. Then each difficulty callback selects it
						// again with a value and opens the game. onProgress passes true as the
						// last argument, and the others pass false.
						SettingsManager.getInstance().selectPuzzle(SelectCollectionActivity.this.getApplicationContext(), puzzleId);
						optionsDialog = new PreparePuzzlePopup(inflater, SettingsManager.getInstance().statistics, new ProgressListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onPieceCount(int pieceCount) {
								SettingsManager.getInstance().selectPuzzleWithDifficulty(SelectCollectionActivity.this.getApplicationContext(), puzzleId, pieceCount, false);
								openGame(SelectCollectionActivity.this);
							}

							@Override
							public void onSizeChanged(int sizeIndex) {
								SettingsManager.getInstance().selectPuzzleWithDifficulty(SelectCollectionActivity.this.getApplicationContext(), puzzleId, sizeIndex, false);
								openGame(SelectCollectionActivity.this);
							}

							@Override
							public void onProgress(int percent) {
								SettingsManager.getInstance().selectPuzzleWithDifficulty(SelectCollectionActivity.this.getApplicationContext(), puzzleId, percent, true);
								openGame(SelectCollectionActivity.this);
							}
						});
						optionsDialog.show(mainView);
					}

					// These three callbacks do nothing here, so this screen offers no delete or
					// collection switch.
					@Override
					public void onPuzzleSelected(String puzzleId, int puzzlePos, PuzzleListAdapter adapter) {
					}

					@Override
					public void onDelete(String collectionId) {
					}

					@Override
					public void onPlay(String collectionId) {
					}
				}
		);
		collection.setAdapter(collectionAdapter);
		collection.setHasFixedSize(true);
		RecyclerView.LayoutManager mLayoutManager = null;
		// Same column table as the own collection screen: large 3 portrait / 5 landscape, small 2
		// / 3. Spacing is 30 in portrait and 20 in landscape.
		if (SettingsManager.getInstance().preferences.largeScreen) {
			if (!ScreenMetrics.isLandscape) {
				mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
				collection.addItemDecoration(new GridSpacingDecoration(3, 30, true));
			} else {
				mLayoutManager = new GridLayoutManager(getApplicationContext(), 5);
				collection.addItemDecoration(new GridSpacingDecoration(5, 20, true));
			}
		} else {
			if (!ScreenMetrics.isLandscape) {
				mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
				collection.addItemDecoration(new GridSpacingDecoration(2, 30, true));
			} else {
				mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
				collection.addItemDecoration(new GridSpacingDecoration(3, 20, true));
			}
		}

		collection.setLayoutManager(mLayoutManager);

		// toUpperCase() with no argument uses the device's default locale.
		collectionNameLabel.setText(SettingsManager.getInstance().getSelectedCollection(getApplicationContext()).title.toUpperCase());
		backButton.setOnClickListener(new CloseSelectCollectionListener(this));
		// With ads enabled, this shows the banner and requests an interstitial. Otherwise the ad
		// container is removed from the layout.
		if (SettingsManager.getInstance().preferences.adsEnabled) {
			ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.adViewContainer);
			loadBanner(adViewContainer);
			AdRequest.Builder builder = new AdRequest.Builder();
			AdRequest adRequest = builder.build();
			InterstitialAd.load(this,
					"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
					adRequest,
					new SelectCollectionInterstitialLoader(this));
		} else
			findViewById(R.id.adViewContainer).setVisibility(View.GONE);

		// First fill of the list, once the adapter and layout manager are attached.
		collectionAdapter.setItems(SettingsManager.getInstance().catalog.getSelectedItems(getApplicationContext()));

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Picasso's cache is cleared only with highDensity, but the pooled row views are dropped
		// every time.
		if (SettingsManager.getInstance().preferences.highDensity) {
			PicassoCache.clear(Picasso.get());
		}
		RecyclerView collection = (RecyclerView) findViewById(R.id.collection);
		collection.getRecycledViewPool().clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FirebaseCrashlytics.getInstance().log("SelectCollectionActivity_onActivityResult");
		// Only the return from the game is handled here. Other request codes are passed to the
		// superclass, and no notifyDataSetChanged is called here.
		if (requestCode == 66) {
			collectionAdapter.setItems(SettingsManager.getInstance().catalog.getSelectedItems(getApplicationContext()));
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad's callback is detached only when ads are enabled, and the adapter is always
		// detached.
		if (SettingsManager.getInstance().preferences.adsEnabled) {
			if (interstitialAd != null) interstitialAd.setFullScreenContentCallback(null);
			interstitialAd = null;
		}
		RecyclerView collection = (RecyclerView) findViewById(R.id.collection);
		collection.setAdapter(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		FirebaseCrashlytics.getInstance().log("SelectCollectionActivityActivity_onPause");
		// Saving on every pause keeps the selection made by the difficulty popup.
		SettingsManager.getInstance().save(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only logs the event. Unlike the own collection screen, it does not rebind the rows.
		FirebaseCrashlytics.getInstance().log("SelectCollectionActivityActivity_onResume");
	}

}
