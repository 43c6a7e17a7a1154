/*
 * Shows the puzzle collection list, a puzzle-of-the-day image and the own-puzzle buttons, and
 * turns the player's choices into a started game. The CollectionListener built in onCreate takes
 * list events: it opens a prepare popup whose ProgressListener picks a difficulty and calls
 * startGame, opens a delete popup, or opens the collection screen. startGame either shows a loaded
 * interstitial or launches InGameActivity with request code 66, and onActivityResult refills the
 * adapter from the catalog when code 66 comes back. State lives in the SettingsManager singleton
 * and is saved on every pause, while collectionReady keeps a second prepare popup from opening.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.collection.ui.BannerAdActivity;
import app.collection.ui.LibraryInterstitialLoader;
import app.collection.ui.LibraryItemRemover;
import app.collection.ui.LibraryPromptClickListener;
import app.collection.ui.LibraryPromptTapListener;
import app.collection.ui.OpenCollectionClickListener;
import app.collection.ui.OwnCollectionOpenClickListener;
import app.puzzle.listeners.CollectionListener;
import app.puzzle.listeners.ProgressListener;
import app.puzzle.data.Collection;
import app.puzzle.data.Puzzle;
import app.puzzle.model.PuzzleLevel;
import app.puzzle.settings.SettingsManager;
import app.collection.adapter.CollectionListAdapter;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.ui.dialog.DeletePuzzlePopup;
import app.puzzle.ui.dialog.PreparePuzzlePopup;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoCache;
import com.squareup.picasso.RequestCreator;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.util.List;

public class LibraryActivity extends BannerAdActivity {
    public CollectionListAdapter adapter;
    /**
     * Gate for the prepare popup: the listener's onPause returns at once while this is false. It
     * is set false right after a popup is shown and set true again by onResume or the popup's
     * ProgressListener.onStart.
     */
    public boolean collectionReady;
    /**
     * Used only by startGame and onDestroy here; while it is null, startGame launches the game
     * directly even with ads enabled.
     */
    public InterstitialAd interstitialAd;

    public static final int RESULT_NONE = 0;
    /**
     * With ads enabled and an interstitial present, the ad is shown and the method returns without
     * starting InGameActivity itself. Code 66 is also used by onPlay for SelectCollectionActivity,
     * so the list is refreshed after either screen returns.
     */
    public static void startGame(LibraryActivity activity){
        if(SettingsManager.getInstance().preferences.adsEnabled){
            if(activity.interstitialAd != null) {
                activity.interstitialAd.show(activity);
                return;
            }
        }
        activity.startActivityForResult(new Intent(activity,InGameActivity.class), 66);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FirebaseCrashlytics.getInstance().log("LibraryActivity_onActivityResult");
        // resultCode and data are ignored for code 66, so the levels are reloaded whenever the
        // game or collection screen returns; any other code goes to the superclass.
        if(requestCode == 66) {
            final List<PuzzleLevel> puzzleLevels = SettingsManager.getInstance().catalog.getLevels(getApplicationContext());

            // Clearing and refilling the adapter's own list, rather than swapping in a new one,
            // keeps the instance the adapter holds; notifyDataSetChanged then redraws every row.
            adapter.items.clear();
            adapter.items.addAll(puzzleLevels);
            adapter.notifyDataSetChanged();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("event_LibraryActivity");
        setContentView(R.layout.screen_library);

        final ViewGroup root = (ViewGroup) findViewById(R.id.libraryMainView);
        //CARGAMOS LAS WIDGETS
        RecyclerView allCollections = (RecyclerView) findViewById(R.id.allCollections);
        final Button ownPuzzlesButton = (Button) findViewById(R.id.ownPuzzlesButton);
        final Button ownButtonImage = (Button) findViewById(R.id.ownButtonImage);
        Button podButton = (Button) findViewById(R.id.podButton);
        Button podButton2 = (Button) findViewById(R.id.podButton2);
        final ImageView podImageView = (ImageView) findViewById(R.id.podImageView);

        // Rows do not change the RecyclerView's size, and up to 10 off-screen item views are kept
        // without rebinding.
        allCollections.setHasFixedSize(true);
        allCollections.setItemViewCacheSize(10);

        final boolean largeScreen = SettingsManager.getInstance().preferences.largeScreen;
        final boolean highDensity = SettingsManager.getInstance().preferences.highDensity;

        final LibraryActivity libraryActivity = this;

        podButton.setOnClickListener(new LibraryPromptClickListener(this, root));
        podButton2.setOnClickListener(new LibraryPromptTapListener(this, root));

        // The puzzle of the day is the one whose id is stored as lastPodId; its collection id and
        // puzzle id make up both the remote image path and the local drawable name.
        Collection collection = SettingsManager.getInstance().catalog.findCollectionForPuzzle(SettingsManager.getInstance().preferences.lastPodId);
        Puzzle puzzle = SettingsManager.getInstance().catalog.findPuzzle(SettingsManager.getInstance().preferences.lastPodId);

        // For puzzleId "12" this looks up a drawable named p12_little1; getIdentifier returns 0
        // when no such resource exists.
        int identifier = getResources().getIdentifier("p"+ puzzle.puzzleId + "_little1", "drawable", getPackageName());

        // High density loads the remote image through Picasso, with the local drawable as
        // placeholder and error image. Any exception while building that request, including an
        // identifier of 0, sets fallback; low density always uses the local drawable.
        boolean fallback = false;
        if(highDensity){
            String url = "https://assets.example/collection_" + collection.collectionId + "/little2/" + puzzle.puzzleId + "_little2.jpg";
            try {
                RequestCreator request = Picasso.get().load(url);
                // Corner radius 20 with margin 0, the same radius the local fallback gives its
                // RoundedBitmapDrawable, so both paths show the same shape.
                request.transform(new RoundedCornersTransformation(20, 0));
                if (identifier == 0) {
                    throw new IllegalArgumentException("Placeholder image resource invalid.");
                }
                request.placeholder(identifier);
                request.priority(Picasso.Priority.LOW);
                if (identifier == 0) {
                    throw new IllegalArgumentException("Error image resource invalid.");
                }
                request.error(identifier);
                request.into(podImageView, null);
            }
            catch(Exception ex)
            {
                fallback = true;
            }
        }
        else
            fallback = true;
        if(fallback) {
            // Decodes the bundled little1 drawable at full size and rounds it in place of the
            // remote image.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), identifier);
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), originalBitmap);
            roundedBitmapDrawable.setCornerRadius(20);

            podImageView.setImageDrawable(roundedBitmapDrawable);
        }

        // Four callbacks, used as named: onPause opens the prepare popup, onPuzzleSelected the
        // delete popup, onPlay the collection screen, and onDelete starts a game straight from a
        // "puzzleId:number" key.
        CollectionListener listener = new CollectionListener() {
            @Override
            public void onPause(final String puzzleId) {
                //Blindatge per impedir obrir la popup múltiples vegades.
                if(!collectionReady)
                    return;

                // The puzzle is selected before the popup opens, so the popup and the later
                // difficulty call both refer to it.
                SettingsManager.getInstance().selectPuzzle(getApplicationContext(), puzzleId);

                // onStart only reopens the gate. The other three each select the puzzle with the
                // value they receive and start the game; onProgress passes true as the last
                // argument, the other two pass false.
                final ProgressListener progressListener = new ProgressListener() {
                    @Override
                    public void onStart() {
                        collectionReady = true;
                    }

                    @Override
                    public void onPieceCount(int pieces) {
                        SettingsManager.getInstance().selectPuzzleWithDifficulty(getApplicationContext(), puzzleId, pieces, false);

                        //CAMINAMOS PA'LANTE
                        startGame(libraryActivity);
                    }

                    @Override
                    public void onSizeChanged(int sizeId){
                        SettingsManager.getInstance().selectPuzzleWithDifficulty(getApplicationContext(), puzzleId, sizeId, false);

                        //CAMINAMOS PA'LANTE
                        startGame(libraryActivity);
                    }

                    @Override
                    public void onProgress(int level) {
                        SettingsManager.getInstance().selectPuzzleWithDifficulty(getApplicationContext(), puzzleId, level, true);

                        //CAMINAMOS PA'LANTE
                        startGame(libraryActivity);
                    }
                };

                final PreparePuzzlePopup popup = new PreparePuzzlePopup(LayoutInflater.from(getApplicationContext()),
                        SettingsManager.getInstance().statistics, progressListener);
                popup.show(root); // screen_library
                // Set false after show, so a second tap is ignored until the popup's onStart or
                // the next onResume sets it true again.
                collectionReady = false;
            }

            @Override
            public void onPuzzleSelected(final String puzzleId, final int collectionId, final PuzzleListAdapter adapter) {
                // LibraryItemRemover gets the puzzle id, collection id and row adapter so the
                // popup's removal can act on that row.
                final DeletePuzzlePopup popup = new DeletePuzzlePopup(getLayoutInflater(), SettingsManager.getInstance().statistics,
                        new LibraryItemRemover(LibraryActivity.this, puzzleId, collectionId, adapter));
                popup.show(root); // screen_library
            }

            @Override
            public void onPlay(String puzzleId) {
                // Code 66 makes onActivityResult reload the levels when the collection screen
                // returns.
                SettingsManager.getInstance().setSelectedCollection(getApplicationContext(), puzzleId);
                Intent intent = new Intent(LibraryActivity.this, SelectCollectionActivity.class);
                startActivityForResult(intent, 66);
            }

            @Override
            public void onDelete(String key) {
                // For key "abc:3", puzzleId is "abc" and 3 is passed as the difficulty argument. A
                // key with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric
                // second part throws NumberFormatException.
                final String puzzleId = key.split(":")[0];
                final int collectionId = Integer.parseInt(key.split(":")[1]);

                SettingsManager.getInstance().selectPuzzleWithDifficulty(getApplicationContext(), puzzleId, collectionId, false);

                //CAMINAMOS PA'LANTE
                startGame(libraryActivity);
            }
        };

        adapter = new CollectionListAdapter(largeScreen, highDensity, listener);
        allCollections.setAdapter(adapter);
        allCollections.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        ownPuzzlesButton.setOnClickListener(new OwnCollectionOpenClickListener(this));
        ownButtonImage.setOnClickListener(new OpenCollectionClickListener(this));

        // With ads, the banner loads into its container and an interstitial load starts with
        // LibraryInterstitialLoader as the callback; without ads the container is hidden.
        if(SettingsManager.getInstance().preferences.adsEnabled){
            ViewGroup adViewContainer = (ViewGroup) findViewById(R.id.adViewContainer);
            loadBanner(adViewContainer);

            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, new LibraryInterstitialLoader(this));
        }
        else
        {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        //Si encara no hem demanat ja el permís al jugador, he el preguntem
        if(!SettingsManager.getInstance().preferences.permissionsAsked){
            // Above API 22, storage permissions are granted at runtime, so they are requested with
            // code 55 and answered in onRequestPermissionsResult. Older versions grant them at
            // install, so the flags are set directly.
            if (Build.VERSION.SDK_INT > 22)
            {
                // Asking user for permissions
                requestPermissions(permissions, 55);
            }
            else {
                //Already granted
                SettingsManager.getInstance().preferences.permissionsAsked = true;
                SettingsManager.getInstance().preferences.permissionsReadConceded = true;
                SettingsManager.getInstance().preferences.permissionsWriteConceded = true;
            }
        }

        // Same refill as onActivityResult, giving the list its first contents.
        final List<PuzzleLevel> puzzleLevels = SettingsManager.getInstance().catalog.getLevels(getApplicationContext());

        adapter.items.clear();
        adapter.items.addAll(puzzleLevels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        // Only the high-density path loads through Picasso, so its cache is cleared only then; the
        // pool of recycled row views is always emptied.
        if(SettingsManager.getInstance().preferences.highDensity)
            PicassoCache.clear(Picasso.get());

        RecyclerView view = (RecyclerView) findViewById(R.id.allCollections);
        RecyclerView.RecycledViewPool pool = view.getRecycledViewPool();
        pool.clear();
    }
    @Override
    public void onResume() {
        super.onResume();
        FirebaseCrashlytics.getInstance().log("libraryActivity_onResume");

        // The gate is reopened and PreparePuzzlePopup.showed reset on each return to this screen,
        // so a popup can open again.
        collectionReady = true;

        PreparePuzzlePopup.showed = false;

        //POD
        SettingsManager.getInstance().preferences.updatePuzzleOfTheDay(SettingsManager.getInstance().catalog.collectionLists.pendingCollections);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(SettingsManager.getInstance().preferences.adsEnabled){
            if(interstitialAd != null) {
                // The full-screen callback is detached before the reference is dropped.
                interstitialAd.setFullScreenContentCallback(null);
            }
            interstitialAd = null;
        }
        RecyclerView view = (RecyclerView) findViewById(R.id.allCollections);
        // Detaching the adapter lets the RecyclerView release its rows.
        view.setAdapter(null);
    }
    @Override
    public void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("libraryActivity_onPause");

        SettingsManager.getInstance().save(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Results follow the order of the requested array: index 0 is read, index 1 is write. An
        // empty results array leaves both flags as they were.
        if (requestCode == 55) {
            SettingsManager.getInstance().preferences.permissionsAsked = true;
            if (results.length > 0) {
                SettingsManager.getInstance().preferences.permissionsReadConceded = results[0] == PackageManager.PERMISSION_GRANTED;
            }
            if (results.length > 1) {
                SettingsManager.getInstance().preferences.permissionsWriteConceded = results[1] == PackageManager.PERMISSION_GRANTED;
            }
        }

        // This check runs for any request code and reads the stored flag, so the toast appears
        // whenever write permission is recorded as not granted.
        if(!SettingsManager.getInstance().preferences.permissionsWriteConceded)
        {
            Toast.makeText(getApplicationContext(), "Write to SD permission not conceded!", Toast.LENGTH_SHORT).show();
        }
    }
}
