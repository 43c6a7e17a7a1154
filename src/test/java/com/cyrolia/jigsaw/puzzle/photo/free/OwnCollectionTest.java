/*
 * Drives the own-collection screen end to end under Robolectric with native graphics. Each test
 * reaches OwnCollectionActivity through the library's buttons. It then feeds back a simulated crop
 * result, or taps and long-presses grid tiles. Results are checked in the app's files directory,
 * the shared settings singleton and the grid's adapter. Helpers write real JPEGs and read back
 * their decoded bounds, so image sizes are judged from the files themselves. Because the singleton
 * carries state between tests, counters are read before acting and compared relative to that
 * reading.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import androidx.recyclerview.widget.RecyclerView;
import app.collection.adapter.PuzzleListAdapter;
import app.puzzle.data.Puzzle;
import app.puzzle.render.FileTexture;
import app.puzzle.settings.SettingsManager;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.FakeGL;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Own collection: create a puzzle from a cropped image, delete it, play it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnCollectionTest {

    /**
     * The singleton the activities read and write; tests set up state by changing its catalog and
     * preferences directly and read the same objects to check results.
     */
    private final SettingsManager settings = SettingsManager.getInstance();

    private static void idle() {
        // Robolectric leaves posted main-thread work queued until the looper is idled, so this
        // runs adapter binding and layout before assertions look at views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The library's two own-collection buttons each select "000" and start the own screen. */
    private ActivityController<OwnCollectionActivity> openFromLibrary() {
        // idle after setup lets posted start-up work finish, so the buttons exist and respond
        // before they are clicked.
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        idle();
        Intent next = null;
        // Both buttons are tried. Each pass first selects "007", so the "000" assertion proves
        // that this click made the change rather than an earlier one. The last started intent
        // builds the own screen, so it gets exactly the extras the library sent.
        for (int button : new int[]{R.id.ownButtonImage, R.id.ownPuzzlesButton}) {
            settings.catalog.selectCollection("007");
            library.findViewById(button).performClick();
            next = shadowOf(library).getNextStartedActivity();
            assertEquals(OwnCollectionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("000", settings.catalog.collectionLists.getSelectedCollection().collectionId);
        }
        return Robolectric.buildActivity(OwnCollectionActivity.class, next).setup();
    }

    private static Intent cropResult(Uri uri, Exception error) throws Exception {
        // Builds the crop result by writing a Parcel in the order its CREATOR reads it, uri first
        // and then error, so the object matches what the crop activity itself would return.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(uri, 0);
        parcel.writeSerializable(error);
        // Rewinds to the start; without it createFromParcel would begin reading after the written
        // data.
        parcel.setDataPosition(0);
        Intent data = new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                CropImage.ActivityResult.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return data;
    }

    private static void writeJpeg(File file, int size) throws Exception {
        // Fills a square size×size bitmap with one opaque colour; only the dimensions matter to
        // the tests, not the content or the quality of 90.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void assertImageSize(File file, int size) {
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without decoding
        // pixels; the file name is the assertion message, so a failure names the file.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(file.getName(), size, bounds.outWidth);
        assertEquals(file.getName(), size, bounds.outHeight);
    }

    private static PuzzleListAdapter grid(Activity activity) {
        // Idles before reading the adapter so pending updates and layout have run; the cast
        // assumes the own screen's list is backed by PuzzleListAdapter.
        RecyclerView collection = activity.findViewById(R.id.collection);
        idle();
        return (PuzzleListAdapter) collection.getAdapter();
    }

    /** Adds own puzzle id with both image files, as a crop would have. */
    private File[] addOwnPuzzle(File filesDir, String id) throws Exception {
        // Registers the puzzle in the own collection and writes the two files the screen expects:
        // "000/<id>.jpg" at 64 px and "000/p<id>_little1.jpg" at 16 px. The files are returned so
        // tests can check their paths or whether they still exist.
        Puzzle puzzle = new Puzzle();
        puzzle.puzzleId = id;
        settings.catalog.getOwnCollection().addPuzzle(puzzle);
        File[] files = {new File(filesDir, "000/" + id + ".jpg"), new File(filesDir, "000/p" + id + "_little1.jpg")};
        writeJpeg(files[0], 64);
        writeJpeg(files[1], 16);
        return files;
    }

    /**
     * Both create buttons must start the crop activity for a result with request code 203. A 900
     * px crop is then fed back, and the test checks several outcomes. A 2024 px picture and a 300
     * px thumbnail must appear under the counter-based id, and the counter must rise by one. The
     * grid must show one tile with that id. After a pause and reload, the puzzle and the counter
     * must still be there.
     */
    @Test
    public void cropResultBecomesListedPuzzleThatSurvivesRestart() throws Exception {
        ActivityController<OwnCollectionActivity> controller = openFromLibrary();
        OwnCollectionActivity own = controller.get();
        // Set before clicking; with it false the create buttons only show a toast and start
        // nothing, as the last test shows.
        settings.preferences.permissionsWriteConceded = true;
        ShadowActivity.IntentForResult crop = null;
        // The last crop intent is kept because receiveResult needs the started intent to route the
        // result back to the activity.
        for (int button : new int[]{R.id.createButton, R.id.createImageButton}) {
            own.findViewById(button).performClick();
            crop = shadowOf(own).getNextStartedActivityForResult();
            assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
            assertEquals(203, crop.requestCode);
        }
        // The new id is derived from the counter read before the crop; for example, a counter of 0
        // gives "ownpuzzle0", and the counter must then read 1.
        int counter = settings.preferences.ownJigsawCounter;
        String id = "ownpuzzle" + counter;
        File cropped = new File(own.getCacheDir(), "cropped.jpg");
        writeJpeg(cropped, 900);

        shadowOf(own).receiveResult(crop.intent, Activity.RESULT_OK, cropResult(Uri.fromFile(cropped), null));

        // The 900 px input comes out at 2024 and 300 px, which shows the stored picture and
        // thumbnail are resized rather than copied.
        assertImageSize(new File(own.getFilesDir(), "000/" + id + ".jpg"), 2024);
        assertImageSize(new File(own.getFilesDir(), "000/p" + id + "_little1.jpg"), 300);
        assertEquals(counter + 1, settings.preferences.ownJigsawCounter);
        PuzzleListAdapter adapter = grid(own);
        assertEquals(1, adapter.getItemCount());
        assertEquals(id, adapter.items.get(0).label);
        // A non-null view holder shows that the tile was bound and laid out, not only counted by
        // the adapter.
        assertNotNull(((RecyclerView) own.findViewById(R.id.collection)).findViewHolderForAdapterPosition(0));

        // The pause comes first so that whatever the activity stores on pause is on disk; load
        // then replaces the in-memory settings with what was read back.
        controller.pause();
        settings.load(own.getApplicationContext());
        assertNotNull(settings.catalog.getOwnCollection().findPuzzle(id));
        assertEquals(counter + 1, settings.preferences.ownJigsawCounter);
    }

    /**
     * Adding the puzzle before the screen opens puts it at grid position 0. A tap followed by
     * confirming in the popup must start InGameActivity and put "ownpuzzle3:<level>" first in the
     * recent list. The game built from that intent must then load its picture from the files
     * directory.
     */
    @Test
    public void tapPlaysOwnPuzzleWithItsPictureFromFiles() throws Exception {
        File[] files = addOwnPuzzle(RuntimeEnvironment.getApplication().getFilesDir(), "ownpuzzle3");
        OwnCollectionActivity own = openFromLibrary().get();
        RecyclerView collection = own.findViewById(R.id.collection);
        grid(own);
        collection.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.puzzleImage).performClick();
        own.findViewById(R.id.yesButton).performClick();
        idle();
        Intent game = shadowOf(own).getNextStartedActivity();
        assertEquals(InGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(settings.catalog.recentPuzzles.get(0).startsWith("ownpuzzle3:"));

        InGameActivity play = Robolectric.buildActivity(InGameActivity.class, game).setup().get();
        MySurfaceView view = play.surfaceView;
        // The surface callbacks are called by hand with a fake GL because no GL thread runs here;
        // giving a 1080×1920 size lets the game lay out before the first frame.
        GL10 gl = FakeGL.create(4);
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, 1080, 1920);
        FileTexture picture = (FileTexture) view.game.shadowTexture;
        // Both sides pass through new File(...).getPath(), so the comparison is between normalised
        // path strings.
        assertEquals(files[0].getPath(), new File(picture.filePath).getPath());
        view.onDrawFrame(gl);
        // The assertion treats -1 as "not uploaded", so any other id after the first frame shows
        // the file was decoded and given a texture.
        assertNotEquals("picture decoded and uploaded", -1, picture.textureId);
    }

    /**
     * Two puzzles are set up, with saves for ownpuzzle1 at levels 0 and 5, one save for
     * ownpuzzle2, and recent entries. A long press on tile 0 and a confirm must remove only
     * ownpuzzle1: both of its images, every "jigsaws/ownpuzzle1_<n>.xml" save, and all of its
     * "ownpuzzle1:<n>" recent entries.
     */
    @Test
    public void confirmedDeleteRemovesTileFilesSavedGamesAndRecentEntries() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File[] gone = addOwnPuzzle(dir, "ownpuzzle1");
        File[] kept = addOwnPuzzle(dir, "ownpuzzle2");
        File save0 = new File(dir, "jigsaws/ownpuzzle1_0.xml");
        File save5 = new File(dir, "jigsaws/ownpuzzle1_5.xml");
        File otherSave = new File(dir, "jigsaws/ownpuzzle2_0.xml");
        for (File save : new File[]{save0, save5, otherSave}) {
            // createNewFile returns false when the file already exists, so this also catches
            // leftovers from an earlier run.
            assertTrue(save.createNewFile());
        }
        // The "007_006:1" entry sits between the two doomed entries, so the result shows that
        // deletion keeps other entries and their order.
        settings.catalog.recentPuzzles.addAll(Arrays.asList("ownpuzzle1:0", "007_006:1", "ownpuzzle1:5"));
        OwnCollectionActivity own = openFromLibrary().get();
        RecyclerView collection = own.findViewById(R.id.collection);
        assertEquals(2, grid(own).getItemCount());

        collection.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.puzzleImage).performLongClick();
        own.findViewById(R.id.yesButton).performClick();

        PuzzleListAdapter adapter = grid(own);
        assertEquals(1, adapter.getItemCount());
        assertEquals("ownpuzzle2", adapter.items.get(0).label);
        assertNull(settings.catalog.getOwnCollection().findPuzzle("ownpuzzle1"));
        assertEquals(Arrays.asList("007_006:1"), settings.catalog.recentPuzzles);
        for (File file : new File[]{gone[0], gone[1], save0, save5}) {
            assertFalse(file.getName(), file.exists());
        }
        for (File file : new File[]{kept[0], kept[1], otherSave}) {
            assertTrue(file.getName(), file.exists());
        }
    }

    /**
     * Without write permission, both create buttons must show a toast and start nothing. A crop
     * error must show the exception's message, leave the counter alone and add no tile. The back
     * button must finish the screen.
     */
    @Test
    public void refusedPermissionAndCropErrorShowToastsAndBackCloses() throws Exception {
        OwnCollectionActivity own = openFromLibrary().get();
        settings.preferences.permissionsWriteConceded = false;
        // Clears activities started during setup so the null check below sees only what these
        // clicks start.
        shadowOf(own).clearNextStartedActivities();
        for (int button : new int[]{R.id.createButton, R.id.createImageButton}) {
            // Reset on each pass so the second button's check cannot be satisfied by the toast
            // left over from the first.
            ShadowToast.reset();
            own.findViewById(button).performClick();
            assertEquals("Read write permision not conceded", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(own).getNextStartedActivity());
        }

        settings.preferences.permissionsWriteConceded = true;
        own.findViewById(R.id.createButton).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(own).getNextStartedActivityForResult();
        int counter = settings.preferences.ownJigsawCounter;
        // Delivers the crop library's error result code with a null uri and an exception whose
        // message must appear verbatim in the toast.
        shadowOf(own).receiveResult(crop.intent, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                cropResult(null, new Exception("Failed to decode image")));
        assertEquals("Failed to decode image", ShadowToast.getTextOfLatestToast());
        assertEquals(counter, settings.preferences.ownJigsawCounter);
        assertEquals(0, grid(own).getItemCount());

        own.findViewById(R.id.backButton).performClick();
        assertTrue(own.isFinishing());
    }
}
