/*
 * Robolectric tests for the screen that shows one collection. Helpers select a collection before
 * building the activity, reach the grid's items, and tap a tile's image. The tests cover opening
 * from a library row, the column count by screen size, which results rebuild the grid, back, one
 * popup per tile tap leading to a game, and restoring the stored collection after a restart. The
 * static PreparePuzzlePopup.showed flag is reset around every test, because a popup left open
 * would block the next test's popups.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.collection.adapter.CollectionListAdapter;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.model.PieceInfo;
import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.PreparePuzzlePopup;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Collection screen: row arrow, grid, title, back, refresh after a game, tile to game. */
@RunWith(RobolectricTestRunner.class)
public class CollectionScreenTest {

    @Before
    @After
    public void clearStaticGuard() { // static: it outlives a test in this JVM
        PreparePuzzlePopup.showed = false;
    }

    static SelectCollectionActivity open(String collectionId) {
        // The activity reads the selected collection when it is created, so the selection has to
        // be stored before build.
        SettingsManager.getInstance().setSelectedCollection(RuntimeEnvironment.getApplication(), collectionId);
        SelectCollectionActivity sca = Robolectric.buildActivity(SelectCollectionActivity.class).setup().get();
        // Lets the grid's posted layout run so view holders exist to be tapped.
        PreparePuzzleTest.idle();
        return sca;
    }

    static void tapTile(SelectCollectionActivity sca, int pos) {
        // findViewHolderForAdapterPosition gives only holders that are laid out, so pos must be on
        // screen after the idle in open.
        RecyclerView grid = sca.findViewById(R.id.collection);
        ((PuzzleListAdapter.PuzzleViewHolder) grid.findViewHolderForAdapterPosition(pos)).image.performClick();
    }

    static List<PieceInfo> items(SelectCollectionActivity sca) {
        // Reads the adapter's list directly, so tests can compare item objects by identity.
        return sca.collectionAdapter.items;
    }

    @Test
    public void rowArrowOpensTheGridOfThatCollection() {
        LibraryActivity la = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        PreparePuzzleTest.idle();
        RecyclerView rows = la.findViewById(R.id.allCollections);
        ((CollectionListAdapter.CollectionViewHolder) rows.findViewHolderForAdapterPosition(1)).arrowButton.performClick();

        IntentForResult started = shadowOf(la).getNextStartedActivityForResult();
        assertEquals(SelectCollectionActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code 66 here is the same one whose result rebuilds the grid in the back
        // test.
        assertEquals(66, started.requestCode);
        SelectCollectionActivity sca = Robolectric.buildActivity(SelectCollectionActivity.class, started.intent).setup().get();
        PreparePuzzleTest.idle();
        assertEquals("SHAPES", ((TextView) sca.findViewById(R.id.collectionName)).getText().toString());
        RecyclerView grid = sca.findViewById(R.id.collection);
        // Two columns in the default configuration, against five for the xlarge landscape
        // qualifier in the next test.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getChildCount());
        assertEquals("001_001", items(sca).get(0).label);
        assertEquals("001_002", items(sca).get(1).label);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeLandscapeScreenShowsFiveColumns() {
        RecyclerView grid = open("007").findViewById(R.id.collection);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void backFinishesAndOnlyTheGameResultRebuildsTheGrid() {
        SelectCollectionActivity sca = open("001");
        PieceInfo before = items(sca).get(0);
        assertEquals(1, before.starState);
        // Changes the stored stars so that a rebuilt item shows a different star state from the
        // one captured before.
        SettingsManager.getInstance().catalog.findPuzzle("001_001").setHints(100, 3);

        // A result with another request code keeps the same item object even though the result is
        // OK.
        sca.onActivityResult(5, Activity.RESULT_OK, null);
        assertSame(before, items(sca).get(0));
        // Request code 66 rebuilds even when the result is CANCELED, so the code alone decides,
        // and the new item shows 3 stars.
        sca.onActivityResult(66, Activity.RESULT_CANCELED, null);
        assertNotSame(before, items(sca).get(0));
        assertEquals(3, items(sca).get(0).starState);

        sca.findViewById(R.id.backButton).performClick();
        assertTrue(sca.isFinishing());
    }

    @Test
    public void tileOpensOnePopupWhoseChoiceStartsTheGame() {
        SelectCollectionActivity sca = open("007");
        ViewGroup root = sca.findViewById(R.id.collectionMainView);
        int bare = root.getChildCount();
        tapTile(sca, 0);
        tapTile(sca, 1);
        // The second tap adds nothing: two views are added, the popup and its backdrop, both from
        // the first tap, because the static guard blocks a second popup.
        assertEquals(bare + 2, root.getChildCount());
        PreparePuzzleTest.popup(sca, R.id.collectionMainView).findViewById(R.id.closeButton).performClick();
        PreparePuzzleTest.idle();
        // The close button hides the popup, and after the idle both views have been detached.
        assertEquals(bare, root.getChildCount());

        tapTile(sca, 1);
        PreparePuzzleTest.popup(sca, R.id.collectionMainView).findViewById(R.id.yesButton).performClick();
        // The loaded interstitial showed first; its dismissal started the game.
        assertNull(sca.interstitialAd);
        PreparePuzzleTest.nextGame(sca);
        // The tile at position 1 of collection 007 is the puzzle the game was started for, and it
        // is now the selected puzzle.
        assertEquals("007_006", SettingsManager.getInstance().catalog.selectedPuzzle.puzzleId);
        // The new game is at the head of the recent list, as the puzzle id with :1 after it.
        assertEquals("007_006:1", SettingsManager.getInstance().catalog.recentPuzzles.get(0));
    }

    @Test
    public void lastStoredCollectionIsRestoredWhenNothingIsSelected() {
        Context app = RuntimeEnvironment.getApplication();
        // At first nothing is stored, so no collection comes back.
        assertNull(SettingsManager.getInstance().getSelectedCollection(app));
        SettingsManager.getInstance().setSelectedCollection(app, "001");
        // Reloading the settings empties the in-memory selection, which is checked on the next
        // line, while the stored value survives.
        SettingsManager.getInstance().load(app); // a restart: nothing selected in memory
        assertNull(SettingsManager.getInstance().catalog.collectionLists.getSelectedCollection());
        // No selection is set before build, so the title and the items can only come from the
        // stored value.
        SelectCollectionActivity sca = Robolectric.buildActivity(SelectCollectionActivity.class).setup().get();
        assertEquals("SHAPES", ((TextView) sca.findViewById(R.id.collectionName)).getText().toString());
        assertEquals("001_001", items(sca).get(0).label);
    }
}
