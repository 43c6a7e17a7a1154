/*
 * Tests the difficulty popup that opens over the library when a tile is tapped. Each test builds
 * LibraryActivity and taps a tile through two nested RecyclerViews: rows of collections, each
 * holding a row of puzzles. It then finds the popup as the last child of the screen root and uses
 * its size pager and buttons. Checks cover the started game intent, the catalog in the settings
 * singleton, and SharedPreferences. The static popup guard persists across tests, so it is reset
 * around each one.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import app.collection.adapter.CollectionListAdapter;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.settings.PuzzleCatalog;
import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.PreparePuzzlePopup;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Difficulty popup: tile tap, level choice, new game or continue, guard, rotation, interstitial. */
@RunWith(RobolectricTestRunner.class)
public class PreparePuzzleTest {

    @Before
    @After
    public void clearStaticGuard() { // static: it outlives a test in this JVM
        // Resetting before and after means every test starts with no popup marked as showing; the
        // guard test below shows that closing a popup sets this back to false.
        PreparePuzzlePopup.showed = false;
    }

    static void idle() {
        // Long enough for the popup animations to end and their removals to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Taps tile pos of library row (row 0 is collection 007: 007_005, 007_006, super 007_007). */
    static void tapTile(LibraryActivity la, int row, int pos) {
        // The row holder and then the puzzle holder are both looked up by adapter position, so
        // they must already be laid out, which is why tests idle before tapping. Clicking the
        // holder's image is what opens the popup.
        RecyclerView rows = la.findViewById(R.id.allCollections);
        CollectionListAdapter.CollectionViewHolder r =
                (CollectionListAdapter.CollectionViewHolder) rows.findViewHolderForAdapterPosition(row);
        ((PuzzleListAdapter.PuzzleViewHolder) r.itemsList.findViewHolderForAdapterPosition(pos)).image.performClick();
    }

    /** The popup is the last view added to the screen root; null when none is showing. */
    static View popup(Activity a, int rootId) {
        ViewGroup root = a.findViewById(rootId);
        // Opening one popup adds two children, as the guard test counts: a backdrop and then the
        // popup. The last child is therefore the popup itself whenever one is open.
        View last = root.getChildAt(root.getChildCount() - 1);
        return last.getId() == R.id.preparePuzzleView ? last : null;
    }

    static IntentForResult nextGame(Activity a) {
        // Consumes the next start-for-result, so later calls see only later starts; the game must
        // be InGameActivity with request code 66.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(InGameActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(66, started.requestCode);
        return started;
    }

    /**
     * The pager page is used directly as the level: page 3 becomes difficulty 3 and the recent
     * entry "007_005:3". The selection must already be saved to preferences when the game starts,
     * and a cancelled return must rebuild the list.
     */
    @Test
    public void tileTapAndPlayStartTheGameAtTheChosenLevel() {
        LibraryActivity la = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        idle();
        tapTile(la, 0, 0);
        View popup = popup(la, R.id.libraryMainView);
        ((ViewPager) popup.findViewById(R.id.sizePager)).setCurrentItem(3);
        popup.findViewById(R.id.yesButton).performClick();

        nextGame(la);
        PuzzleCatalog catalog = SettingsManager.getInstance().catalog;
        assertEquals("007_005", catalog.selectedPuzzle.puzzleId);
        assertEquals(3, catalog.difficulty);
        assertTrue(catalog.newPuzzleFlag);
        assertEquals("007_005:3", catalog.recentPuzzles.get(0));
        // Mode 0 is MODE_PRIVATE; the keys read here must hold the new selection without any
        // pause, so it is written when play is pressed.
        SharedPreferences prefs = la.getSharedPreferences("PREFERENCES", 0);
        assertEquals("007_005", prefs.getString("LastSelectedPuzzleId", null));
        assertEquals("007", prefs.getString("LastSelectedCollection", null));
        assertEquals(3, prefs.getInt("LastSelectedDifficulty", -1));

        // Back from the game: the list is rebuilt with the unfinished row first.
        shadowOf(la).receiveResult(new Intent(la, InGameActivity.class), Activity.RESULT_CANCELED, null);
        RecyclerView rows = la.findViewById(R.id.allCollections);
        assertEquals("999", ((CollectionListAdapter) rows.getAdapter()).items.get(0).imagePath);
    }

    /**
     * Continue appears only on a level with recorded moves, and it resumes that level with
     * newPuzzleFlag false. Reopening the popup starts the pager on that level, and play there is a
     * new game. A super puzzle hides both the pager and continue, and its play resumes level 0.
     */
    @Test
    public void continueOnlyForASavedLevelAndResumesIt() {
        ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity la = c.get();
        idle();
        // Recording 40 moves at level 2 only is what makes level 2, and not level 3, count as
        // saved.
        SettingsManager.getInstance().catalog.findPuzzle("007_005").setMoves(40, 2);
        PuzzleCatalog catalog = SettingsManager.getInstance().catalog;

        tapTile(la, 0, 0);
        View popup = popup(la, R.id.libraryMainView);
        ViewPager pager = popup.findViewById(R.id.sizePager);
        View cont = popup.findViewById(R.id.continueButton);
        pager.setCurrentItem(3);
        assertEquals(View.GONE, cont.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, cont.getVisibility());
        cont.performClick();
        nextGame(la);
        assertEquals(2, catalog.difficulty);
        assertFalse(catalog.newPuzzleFlag);

        // Back from the game, play at the same level is a new game.
        c.pause().resume();
        idle();
        tapTile(la, 0, 0);
        popup = popup(la, R.id.libraryMainView);
        assertEquals(2, ((ViewPager) popup.findViewById(R.id.sizePager)).getCurrentItem());
        popup.findViewById(R.id.yesButton).performClick();
        nextGame(la);
        assertEquals(2, catalog.difficulty);
        assertTrue(catalog.newPuzzleFlag);

        // A super puzzle has one size and no continue button; play resumes slot 0.
        c.pause().resume();
        idle();
        tapTile(la, 0, 2);
        popup = popup(la, R.id.libraryMainView);
        assertEquals(View.GONE, popup.findViewById(R.id.sizePager).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.continueButton).getVisibility());
        popup.findViewById(R.id.yesButton).performClick();
        nextGame(la);
        assertEquals("007_007", catalog.selectedPuzzle.puzzleId);
        assertEquals(0, catalog.difficulty);
        assertFalse(catalog.newPuzzleFlag);
    }

    @Test
    public void onePopupAtATimeAndClosingReArmsTheGuards() {
        LibraryActivity la = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        idle();
        shadowOf(la).getNextStartedActivityForResult(); // the first-run permission request
        ViewGroup root = la.findViewById(R.id.libraryMainView);
        // The number of root children with no popup, used to count what each popup adds and to
        // confirm it is fully removed.
        int bare = root.getChildCount();

        tapTile(la, 0, 0);
        // The second tap comes while the first popup is open; only two children are added and the
        // selection stays 007_005, so the second tap is ignored.
        tapTile(la, 0, 1);
        assertEquals(bare + 2, root.getChildCount());
        assertEquals("007_005", SettingsManager.getInstance().catalog.selectedPuzzle.puzzleId);

        popup(la, R.id.libraryMainView).findViewById(R.id.closeButton).performClick();
        // The guards are reset as soon as close is clicked, but the views leave the root only
        // after idle lets the closing animation finish.
        assertTrue(la.collectionReady);
        assertFalse(PreparePuzzlePopup.showed);
        idle();
        assertEquals(bare, root.getChildCount());
        assertNull(shadowOf(la).getNextStartedActivityForResult());

        // The backdrop closes it too; each later tap opens a popup again.
        tapTile(la, 0, 1);
        assertEquals(bare + 2, root.getChildCount());
        // The child at index bare is the backdrop, the first view the popup added; clicking it
        // must close the popup just as the close button does.
        root.getChildAt(bare).performClick();
        idle();
        assertEquals(bare, root.getChildCount());
        tapTile(la, 0, 0);
        assertNotNull(popup(la, R.id.libraryMainView));
    }

    /**
     * The rotation toggle writes defaultRotation immediately. After a pause it is saved as
     * "DefaultRotation" and a new popup shows it checked. In this test, level 4's completed flag
     * follows the toggle's state at the moment play is pressed: true with rotation on, false after
     * switching it off.
     */
    @Test
    public void rotationToggleIsStoredAndAppliedToTheLevelByPlay() {
        ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity la = c.get();
        idle();
        tapTile(la, 0, 0);
        View popup = popup(la, R.id.libraryMainView);
        ToggleButton rotation = popup.findViewById(R.id.rotationButton);
        assertFalse(rotation.isChecked());
        rotation.performClick();
        assertTrue(SettingsManager.getInstance().preferences.defaultRotation);
        ((ViewPager) popup.findViewById(R.id.sizePager)).setCurrentItem(4);
        popup.findViewById(R.id.yesButton).performClick();
        assertTrue(SettingsManager.getInstance().catalog.findPuzzle("007_005").isCompleted(4));

        c.pause();
        assertTrue(la.getSharedPreferences("PREFERENCES", 0).getBoolean("DefaultRotation", false));
        c.resume();
        idle();
        tapTile(la, 0, 0);
        popup = popup(la, R.id.libraryMainView);
        rotation = popup.findViewById(R.id.rotationButton);
        assertTrue(rotation.isChecked());
        rotation.performClick();
        popup.findViewById(R.id.yesButton).performClick();
        assertFalse(SettingsManager.getInstance().preferences.defaultRotation);
        assertFalse(SettingsManager.getInstance().catalog.findPuzzle("007_005").isCompleted(4));
    }

    /**
     * A loaded interstitial is shown before the game. The game starts only after the ad is
     * dismissed, and a new ad is then loaded. With ads disabled, the loaded ad stays untouched and
     * play starts the game at once.
     */
    @Test
    public void loadedInterstitialShowsFirstAndItsDismissalStartsTheGame() {
        ActivityController<LibraryActivity> c = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity la = c.get();
        idle();
        assertNotNull(la.interstitialAd);
        tapTile(la, 0, 0);
        popup(la, R.id.libraryMainView).findViewById(R.id.yesButton).performClick();
        // Shown (the showed callback dropped it), dismissed, then the game started.
        assertNull(la.interstitialAd);
        nextGame(la);
        idle();
        assertNotNull(la.interstitialAd);

        // With ads off the loaded ad is kept and the game starts at once.
        SettingsManager.getInstance().preferences.adsEnabled = false;
        // The reference is kept so that assertSame can prove the ad was neither shown nor
        // replaced.
        InterstitialAd loaded = la.interstitialAd;
        c.pause().resume();
        tapTile(la, 0, 1);
        popup(la, R.id.libraryMainView).findViewById(R.id.yesButton).performClick();
        assertSame(loaded, la.interstitialAd);
        nextGame(la);
    }
}
