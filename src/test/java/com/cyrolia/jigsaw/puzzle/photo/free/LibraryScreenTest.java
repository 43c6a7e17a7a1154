/*
 * Checks LibraryActivity under Robolectric: the unfinished row built from the stored recent list,
 * one row per pending collection with thumbnail tiles and star icons, resuming and deleting
 * unfinished tiles, the puzzle of the day and the first-run permission request. Tests seed the
 * shared SettingsManager singleton before opening the activity, either by writing the recent CSV
 * into preferences and reloading or by setting scores on catalog puzzles. row scrolls the outer
 * RecyclerView and idles, because only laid-out rows have view holders; tile then reads the inner
 * list of that row. shows compares a tile's bitmap with the bundled thumbnail.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
import app.collection.adapter.CollectionListAdapter.CollectionViewHolder;
import app.collection.adapter.PuzzleListAdapter.PuzzleViewHolder;
import app.collection.adapter.PuzzleListAdapter.RecentViewHolder;
import app.collection.adapter.PuzzleListAdapter.SuperPuzzleViewHolder;
import app.puzzle.data.Collection;
import app.puzzle.settings.SettingsManager;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Library rows and tiles, star states, unfinished row, puzzle of the day, permissions. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = SettingsManager.getInstance();

    /** Restarts the settings with this recent list stored. */
    private void restartWithRecent(String csv) {
        // Recent entries are "puzzleId:level" pairs joined by commas, written with commit so that
        // load reads them back at once.
        app.getSharedPreferences("PREFERENCES", 0).edit().putString("LastJigsawsPlayed", csv).commit();
        settings.load(app);
    }

    private static LibraryActivity open(Intent intent) {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        // Idling lets posted layout and binding run before the test reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    /** Row i, scrolled into view and laid out. */
    private static CollectionViewHolder row(LibraryActivity library, int i) {
        RecyclerView rows = library.findViewById(R.id.allCollections);
        rows.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition returns null for rows not laid out, which is why the
        // scroll and idle come first.
        return (CollectionViewHolder) rows.findViewHolderForAdapterPosition(i);
    }

    private static PuzzleViewHolder tile(CollectionViewHolder row, int i) {
        return (PuzzleViewHolder) row.itemsList.findViewHolderForAdapterPosition(i);
    }

    /** The view shows the puzzle's bundled thumbnail with rounded corners. */
    private boolean shows(ImageView view, String puzzleId) {
        RoundedBitmapDrawable drawable = (RoundedBitmapDrawable) view.getDrawable();
        // The expected bitmap is decoded from drawable p<id>_little1; a match needs equal pixels
        // via sameAs and a positive corner radius.
        return drawable.getCornerRadius() > 0 && drawable.getBitmap().sameAs(BitmapFactory.decodeResource(
                app.getResources(), app.getResources().getIdentifier("p" + puzzleId + "_little1", "drawable", app.getPackageName())));
    }

    @Test
    public void libraryShowsUnfinishedRowThenOneRowPerCollection() {
        restartWithRecent("001_002:3,007_007:0");
        // Gives 001_002 a score of 40 at level 3, the level its recent entry names, which its tile
        // shows as 40%.
        settings.catalog.findPuzzle("001_002").setScore(40, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The library is opened with the exact intent that MainActivity started.
        main.findViewById(R.id.initMainView).performClick();
        LibraryActivity library = open(shadowOf(main).getNextStartedActivity());
        assertTrue(shows(library.findViewById(R.id.podImageView), settings.preferences.lastPodId));

        var collections = settings.catalog.collectionLists.getPendingCollections();
        // One unfinished row first, then one row per pending collection.
        assertEquals(1 + collections.size(), library.adapter.getItemCount());
        CollectionViewHolder unfinished = row(library, 0);
        assertEquals(app.getString(R.string.unfinished_puzzles), unfinished.titleLabel.getText().toString());
        // The unfinished row hides its arrow; collection rows show it.
        assertEquals(View.INVISIBLE, unfinished.arrowButton.getVisibility());
        assertEquals(2, unfinished.itemsList.getAdapter().getItemCount());
        RecentViewHolder recent = (RecentViewHolder) tile(unfinished, 0);
        assertEquals("121", recent.piecesLabel.getText().toString());
        assertEquals("40%", recent.percentLabel.getText().toString());
        assertTrue(shows(recent.image, "001_002"));
        // The second recent entry, 007_007 at level 0, shows 750 pieces.
        assertEquals("750", ((RecentViewHolder) tile(unfinished, 1)).piecesLabel.getText().toString());

        for (int i = 0; i < collections.size(); i++) {
            Collection collection = collections.get(i);
            CollectionViewHolder row = row(library, i + 1);
            assertEquals(collection.title, row.titleLabel.getText().toString());
            assertEquals(View.VISIBLE, row.arrowButton.getVisibility());
            assertEquals(collection.puzzles.size(), row.itemsList.getAdapter().getItemCount());
            for (int j = 0; j < collection.puzzles.size(); j++) {
                PuzzleViewHolder tile = tile(row, j);
                // The tile image's container must have a positive size set by the layout.
                ViewGroup.LayoutParams size = ((View) tile.image.getParent()).getLayoutParams();
                assertTrue(size.width > 0 && size.height > 0);
                assertTrue(shows(tile.image, collection.puzzles.get(j).puzzleId));
                if (collection.puzzles.get(j).superSize) {
                    // Super-size puzzles are bound to SuperPuzzleViewHolder and show 750 pieces.
                    assertEquals("750", ((SuperPuzzleViewHolder) tile).superSizeLabel.getText().toString());
                }
            }
        }
    }

    @Test
    public void starHiddenWhenNeverPlayedStartedWithTimeCompletedAt100() {
        // setMoves alone gives the incomplete star; 001_001 has both moves and hints 100 and still
        // shows completed, as does 007_007 with hints 100 only.
        settings.catalog.findPuzzle("007_006").setMoves(95, 2);
        settings.catalog.findPuzzle("007_007").setHints(100, 4); // super puzzle: slot 0
        settings.catalog.findPuzzle("001_001").setMoves(60, 1);
        settings.catalog.findPuzzle("001_001").setHints(100, 5);
        LibraryActivity library = open(null);

        CollectionViewHolder colours = row(library, 0);
        // A never-played tile hides its star with INVISIBLE, so it keeps its space.
        assertEquals(View.INVISIBLE, tile(colours, 0).starIcon.getVisibility());
        assertStar(R.drawable.star_incompleted, tile(colours, 1).starIcon);
        assertStar(R.drawable.stars_completed, tile(colours, 2).starIcon);
        assertStar(R.drawable.stars_completed, tile(row(library, 1), 0).starIcon);
    }

    private static void assertStar(int drawable, ImageView star) {
        assertEquals(View.VISIBLE, star.getVisibility());
        assertEquals(drawable, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unfinishedTileResumesWithoutPopupLongPressDeletesTileThenRow() {
        restartWithRecent("001_002:3,007_005:1");
        var controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity library = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = library.findViewById(R.id.libraryMainView);
        int rootChildren = root.getChildCount();

        // Tapping an unfinished tile starts the game directly, without adding a prepare popup to
        // the root.
        tile(row(library, 0), 0).image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent game = shadowOf(library).getNextStartedActivity();
        assertEquals(InGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("001_002", settings.catalog.selectedPuzzle.puzzleId);
        assertEquals(3, settings.catalog.difficulty);
        // The recent entry's level 3 becomes the difficulty, and a false newPuzzleFlag means the
        // saved layout is resumed.
        assertFalse(settings.catalog.newPuzzleFlag); // resume, not a new layout
        assertEquals(rootChildren, root.getChildCount()); // no popup
        // Simulates coming back from the game, so the library refreshes.
        shadowOf(library).receiveResult(game, 0, null);

        // A long press on the second tile opens a confirm popup, and its yes removes 007_005:1
        // from recentPuzzles.
        assertTrue(tile(row(library, 0), 1).image.performLongClick());
        root.findViewById(R.id.yesButton).performClick();
        assertEquals(List.of("001_002:3"), settings.catalog.recentPuzzles);
        assertEquals(1, row(library, 0).itemsList.getAdapter().getItemCount());
        // The unfinished row plus two collection rows; the count drops to 2 once the row goes.
        assertEquals(3, library.adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();

        tile(row(library, 0), 0).image.performLongClick();
        root.findViewById(R.id.yesButton).performClick();
        // Deleting the last recent tile removes the unfinished row, so row 0 becomes the
        // collection titled collection_007.
        assertEquals(2, library.adapter.getItemCount());
        assertEquals(app.getString(R.string.collection_007), row(library, 0).titleLabel.getText().toString());
        // Pause saves, and reloading settings shows that the empty recent list was stored.
        controller.pause();
        settings.load(app);
        assertTrue(settings.catalog.recentPuzzles.isEmpty());
    }

    @Test
    public void puzzleOfTheDayPickedOncePerDayNever000AndItsButtonsPlayIt() {
        var prefs = settings.preferences;
        Calendar now = Calendar.getInstance();
        // The day key is year*1000 + day of year, so day 45 of year Y is Y*1000 + 45; loading
        // settings has already picked today's puzzle.
        int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
        var all = settings.catalog.collectionLists.getCollections(); // "000" included
        assertEquals(today, prefs.lastPodUpdated);
        for (int i = 0; i < 30; i++) {
            String before = prefs.lastPodId;
            // A second call on the same day keeps the id.
            prefs.updatePuzzleOfTheDay(all);
            assertEquals(before, prefs.lastPodId);
            // Marking the last update as the day before forces a new pick, which must differ from
            // the previous id and never come from collection "000"; 30 rounds repeat the check.
            prefs.lastPodUpdated = today - 1;
            prefs.updatePuzzleOfTheDay(all);
            assertNotEquals(before, prefs.lastPodId);
            assertNotEquals("000", settings.catalog.findCollectionForPuzzle(prefs.lastPodId).collectionId);
        }

        for (int button : new int[] {R.id.podButton, R.id.podButton2}) {
            prefs.lastPodId = "001_002";
            // Another puzzle is selected first, so the check below shows that the button itself
            // selected the daily one.
            settings.selectPuzzle(app, "007_005");
            LibraryActivity library = open(null);
            library.findViewById(button).performClick();
            assertEquals("001_002", settings.catalog.selectedPuzzle.puzzleId); // what the popup reads
            // Confirming in the prepare popup starts the game.
            library.findViewById(R.id.preparePuzzleView).findViewById(R.id.yesButton).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent game = shadowOf(library).getNextStartedActivity();
            assertEquals(InGameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals("001_002", settings.catalog.selectedPuzzle.puzzleId);
            shadowOf(library).receiveResult(game, 0, null);
            // Returning from the game adds the unfinished row, with the daily puzzle as its first
            // entry.
            assertEquals(3, library.adapter.getItemCount()); // the unfinished row appeared
            assertTrue(library.adapter.items.get(0).pieces.get(0).alt.startsWith("001_002:"));
        }
    }

    @Test
    public void firstRunAsksStoragePermissionRefusedWriteToastsOwnButtonsOpenOwnCollection() {
        LibraryActivity library = open(null);
        // The first run requests permissions with request code 55.
        assertEquals(55, shadowOf(library).getLastRequestedPermission().requestCode);
        // Both results 0: no toast is shown.
        library.onRequestPermissionsResult(55, new String[2], new int[] {0, 0});
        assertNull(ShadowToast.getLatestToast());
        // A -1 in the second result slot produces the write refusal toast.
        library.onRequestPermissionsResult(55, new String[2], new int[] {0, -1});
        assertEquals("Write to SD permission not conceded!", ShadowToast.getTextOfLatestToast());
        // A second open of the library asks for nothing.
        assertNull(shadowOf(open(null)).getLastRequestedPermission());

        for (int button : new int[] {R.id.ownPuzzlesButton, R.id.ownButtonImage}) {
            // The selected collection is cleared before each click, so the check shows that the
            // button itself selected "000".
            settings.catalog.collectionLists.setSelectedCollection(null);
            library.findViewById(button).performClick();
            assertEquals(OwnCollectionActivity.class.getName(),
                    shadowOf(library).getNextStartedActivity().getComponent().getClassName());
            assertEquals("000", settings.catalog.collectionLists.getSelectedCollection().collectionId);
        }
    }
}
