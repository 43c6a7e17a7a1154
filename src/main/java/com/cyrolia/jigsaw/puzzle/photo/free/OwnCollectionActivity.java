/*
 * Lists the user's own puzzles in a grid and turns a cropped image into a new puzzle. onCreate
 * makes the own collection the catalog's selected collection, then builds the adapter and a grid
 * sized to the screen, and loads ads when they are enabled. The adapter's listener opens a
 * difficulty popup that selects the puzzle and calls openGame, or opens a delete popup. The crop
 * result saves a full image and a thumbnail, adds a Puzzle and raises ownJigsawCounter, while a
 * return from the game only reloads the list. State is shared through the SettingsManager
 * singleton, which onPause saves.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.PuzzleCatalog;
import app.puzzle.data.OwnCollection;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.CollectionListener;
import app.puzzle.listeners.ProgressListener;
import app.collection.adapter.PuzzleListAdapter;
import app.collection.adapter.GridSpacingDecoration;
import app.puzzle.ui.dialog.DeletePuzzlePopup;
import app.puzzle.ui.dialog.PreparePuzzlePopup;
import app.collection.ui.OwnCollectionItemRemover;
import app.collection.ui.WritePermissionClickListener;
import app.collection.ui.PermissionClickListener;
import app.collection.ui.CloseOwnCollectionListener;
import app.collection.ui.BannerAdActivity;
import app.collection.ui.OwnCollectionInterstitialLoader;
import app.util.BitmapUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoCache;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

public class OwnCollectionActivity extends BannerAdActivity {

    public static final int NONE = 0;

    /**
     * This class only ever sets it to null, in onDestroy, so any loaded ad arrives through this
     * public field. When it is non-null and ads are enabled, openGame shows the ad instead of
     * starting the game.
     */
    public InterstitialAd interstitialAd = null;
    public PreparePuzzlePopup optionsDialog;
    public PuzzleListAdapter collectionAdapter;
    /**
     * Starts as newOwnImage.jpg in the files directory (set in onCreate). The crop handler
     * replaces it with the cropper's output URI, and that handler is the only reader here.
     */
    public Uri imageUri;

    /**
     * If ads are enabled and an interstitial is loaded, this shows the ad and returns, and the
     * game is not started here. Otherwise it starts InGameActivity with request code 66, which
     * onActivityResult answers by reloading the items.
     */
    public static void openGame(OwnCollectionActivity ac) {
        if (SettingsManager.getInstance().preferences.adsEnabled) {
            if (ac.interstitialAd != null) {
                ac.interstitialAd.show(ac);
                return;
            }
        }
        ac.startActivityForResult(new Intent(ac, InGameActivity.class), 66);
    }

    public final void openCropper() {
        // cropper options: guidelines on, fixed 2:2 aspect ratio. It starts under request code
        // 203, the one handled as the crop result in onActivityResult.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(2, 2).start(this);
    }

    /**
     * Handles the cropper's request code, which builds a new own puzzle, and 66, the return from
     * the game, which reloads the items. Every request code, including unknown ones, ends with
     * notifyDataSetChanged.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        OwnCollection ownCollection = SettingsManager.getInstance().catalog.getOwnCollection();

        switch (requestCode) {

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // Set before resultCode is checked, so an OK, error or cancelled crop all turn ads
                // on.
                SettingsManager.getInstance().preferences.adsEnabled = true;
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    imageUri = result.getUri();

                    Bitmap bScaled = null;
                    Bitmap bMiddle = null;
                    Bitmap bm = null;
                    Puzzle newPuzzle = new Puzzle();

                    // With a counter of 7 the id is "ownpuzzle7", and the files are
                    // 000/ownpuzzle7.jpg and 000/pownpuzzle7_little1.jpg. The counter is raised
                    // only after both files are written, so a failed save reuses the same id next
                    // time.
                    newPuzzle.puzzleId = "ownpuzzle" + SettingsManager.getInstance().preferences.ownJigsawCounter;
                    try {

                        // The image is decoded with 2024 as the bound, then forced to exactly
                        // 2024x2024 without filtering. The cropper asks for a 2:2 ratio, so a
                        // square crop keeps its shape.
                        bm = BitmapUtils.decodeSampledBitmap(imageUri.getPath(), 2024, 2024);
                        bScaled = Bitmap.createScaledBitmap(bm, 2024, 2024, false);

                        // try-with-resources closes the stream even if compress throws. If the 000
                        // directory does not exist, FileOutputStream throws, and the catch below
                        // handles it.
                        try (java.io.FileOutputStream out = new java.io.FileOutputStream(getFilesDir() + "/000/" + newPuzzle.puzzleId + ".jpg")) {
                            bScaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        }

                        // The thumbnail is fitted inside 300x300 and written at JPEG quality 60,
                        // against 80 for the full image.
                        bMiddle = BitmapUtils.scaleToFit(bScaled, 300.0F, 300.0F);
                        try (java.io.FileOutputStream thumbnailOut = new java.io.FileOutputStream(getFilesDir() + "/000/" +
                                "p" + newPuzzle.puzzleId + "_little1" + ".jpg")) {
                            bMiddle.compress(Bitmap.CompressFormat.JPEG, 60, thumbnailOut);
                        }
                        // Reached only when both files were written. Any exception before this
                        // point leaves the collection and the counter unchanged.
                        ownCollection.addPuzzle(newPuzzle);
                        SettingsManager.getInstance().preferences.ownJigsawCounter++;
                    } catch (Exception e) {
                        // The failure is only reported to Crashlytics. No toast is shown, and the
                        // list is still reloaded below.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } finally {
                        // Recycling in finally frees the bitmap memory whether or not saving
                        // worked. Variables still null from an early failure are skipped.
                        if (bm != null)
                            bm.recycle();
                        if (bScaled != null)
                            bScaled.recycle();
                        if (bMiddle != null)
                            bMiddle.recycle();
                    }
                    // Reloads from the catalog so the new puzzle shows up. This also runs after a
                    // failed save.
                    collectionAdapter.setItems(SettingsManager.getInstance().catalog.getSelectedItems(OwnCollectionActivity.this.getApplicationContext()));
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // Any resultCode other than OK or the cropper's error code, such as a cancel,
                    // falls through with no message.
                    Exception error = result.getError();
                    Toast.makeText(getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            // Return from InGameActivity, started by openGame.
            case 66:
                collectionAdapter.setItems(SettingsManager.getInstance().catalog.getSelectedItems(getApplicationContext()));
                break;
        }
        // refresh the list
        collectionAdapter.notifyDataSetChanged();
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = LayoutInflater.from(this);

        setContentView(R.layout.screen_own_collection);
        final ViewGroup mainView = (ViewGroup) findViewById(R.id.ownCollectionMainView);

        // register the own collection in the catalog
        PuzzleCatalog catalog = SettingsManager.getInstance().catalog;
        OwnCollection ownCollection = SettingsManager.getInstance().catalog.getOwnCollection();
        // Done before the adapter is built, because its collectionId and the final setItems both
        // read the selected collection from SettingsManager.
        catalog.collectionLists.selectedCollection = ownCollection;

        imageUri = Uri.fromFile(new File(getFilesDir() + "/" + "newOwnImage.jpg"));

        RecyclerView collection = (RecyclerView) mainView.findViewById(R.id.collection);
        Button backButton = (Button) mainView.findViewById(R.id.backButton);
        Button createButton = (Button) mainView.findViewById(R.id.createButton);
        Button createImageButton = (Button) mainView.findViewById(R.id.createImageButton);
        TextView messageLabel = (TextView) mainView.findViewById(R.id.ownPuzzlesMessageLabel);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Sends the current ownJigsawCounter as a string under the key "free_puzzles".
        bundle.putString("free_puzzles", "" + SettingsManager.getInstance().preferences.ownJigsawCounter);
        mFirebaseAnalytics.logEvent("event_OwnCollection", bundle);

        collectionAdapter = new PuzzleListAdapter(
                SettingsManager.getInstance().getSelectedCollection(this.getApplicationContext()).collectionId,
                true,
                null,
                SettingsManager.getInstance().preferences.largeScreen,
                SettingsManager.getInstance().preferences.highDensity,
                new CollectionListener() {
                    @Override
                    public void onPause(String puzzleId) {

                        // The puzzle is selected first. Then each difficulty callback below
                        // selects it again with a value and opens the game. onProgress passes true
                        // as the last argument, and the other two pass false.
                        SettingsManager.getInstance().selectPuzzle(OwnCollectionActivity.this.getApplicationContext(), puzzleId);
                        optionsDialog = new PreparePuzzlePopup(inflater, SettingsManager.getInstance().statistics, new ProgressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onPieceCount(int pieceCount) {
                                SettingsManager.getInstance().selectPuzzleWithDifficulty(OwnCollectionActivity.this.getApplicationContext(), puzzleId, pieceCount, false);
                                openGame(OwnCollectionActivity.this);
                            }

                            @Override
                            public void onSizeChanged(int sizeIndex) {
                                SettingsManager.getInstance().selectPuzzleWithDifficulty(OwnCollectionActivity.this.getApplicationContext(), puzzleId, sizeIndex, false);
                                openGame(OwnCollectionActivity.this);
                            }

                            @Override
                            public void onProgress(int percent) {
                                SettingsManager.getInstance().selectPuzzleWithDifficulty(OwnCollectionActivity.this.getApplicationContext(), puzzleId, percent, true);
                                openGame(OwnCollectionActivity.this);
                            }
                        });
                        optionsDialog.show(mainView);
                    }

                    @Override
                    public void onPuzzleSelected(String puzzleId, int puzzlePos, PuzzleListAdapter adapter) {
                        // ask for delete
                        DeletePuzzlePopup dialog = new DeletePuzzlePopup(inflater, SettingsManager.getInstance().statistics, new OwnCollectionItemRemover(OwnCollectionActivity.this, puzzleId, puzzlePos, adapter));
                        // The popup receives an OwnCollectionItemRemover holding this activity,
                        // the puzzle id, its list position and the adapter.
                        dialog.show(mainView);
                    }

                    @Override
                    public void onDelete(String collectionId) {

                    }

                    @Override
                    public void onPlay(String collectionId) {
                        // Only switches the catalog's selected collection. The list is not
                        // reloaded here.
                        SettingsManager.getInstance().catalog.selectCollection(collectionId);
                    }
                }
        );
        collection.setAdapter(collectionAdapter);
        collection.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = null;
        // Columns and spacing by screen: large portrait 3/30, large landscape 5/20, small portrait
        // 2/30, small landscape 3/20. ScreenMetrics.isLandscape is read only here, so the grid
        // changes only when the activity is recreated.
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

        backButton.setOnClickListener(new CloseOwnCollectionListener(this));
        // Both create buttons go through permission-checking listeners, which take this activity.
        createButton.setOnClickListener(new PermissionClickListener(this));
        createImageButton.setOnClickListener(new WritePermissionClickListener(this));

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
                    new OwnCollectionInterstitialLoader(this));
        } else
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);

        final String[] PERMISSITIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks once, guarded by permissionsAsked. Above API 22 it uses the runtime request (code
        // 55, handled in onRequestPermissionsResult). Below that, it records both permissions as
        // granted without asking.
        if (!SettingsManager.getInstance().preferences.permissionsAsked) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(PERMISSITIONS, 55);
            } else {
                SettingsManager.getInstance().preferences.permissionsAsked = true;
                SettingsManager.getInstance().preferences.permissionsReadConceded = true;
                SettingsManager.getInstance().preferences.permissionsWriteConceded = true;
            }
        }
        // First fill of the list, after the adapter, layout manager and selected collection are
        // all set.
        collectionAdapter.setItems(SettingsManager.getInstance().catalog.getSelectedItems(getApplicationContext()));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Picasso's cache is cleared only with highDensity; the recycled row views are dropped in
        // every case.
        if (SettingsManager.getInstance().preferences.highDensity) {
            PicassoCache.clear(Picasso.get());
        }
        RecyclerView collection = (RecyclerView) findViewById(R.id.collection);
        collection.getRecycledViewPool().clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log("OwnActivity_onResume");
        // Rebinds every row on return so changes made elsewhere are shown.
        collectionAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad's callback is detached only when ads are enabled.
        if (SettingsManager.getInstance().preferences.adsEnabled) {
            if (interstitialAd != null)
                interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }

        RecyclerView collection = (RecyclerView) findViewById(R.id.collection);
        // Detaches the adapter from the RecyclerView as the activity is destroyed.
        collection.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("OwnActivity_onPause");
        // Saving on every pause keeps ownJigsawCounter, adsEnabled and the permission flags.
        SettingsManager.getInstance().save(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 55:
                SettingsManager.getInstance().preferences.permissionsAsked = true;
                if (grantResults.length > 0)
                    SettingsManager.getInstance().preferences.permissionsReadConceded = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 1)
                    SettingsManager.getInstance().preferences.permissionsWriteConceded = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                break;
            default:
                break;
        }
        // Checked after any request code, so the toast shows whenever the stored write flag is
        // false.
        if (!SettingsManager.getInstance().preferences.permissionsWriteConceded) {
            Toast.makeText(getApplicationContext(), "Write to SD permission not conceded!", Toast.LENGTH_SHORT).show();
        }
    }

}
