/*
 * An end-to-end Robolectric start: checks that the application class is AppClass, builds
 * MainActivity, draws its window into a bitmap and writes that as a PNG. It then taps the title
 * view, follows the started intent to LibraryActivity, and checks that the collection list shows
 * one row for each pending collection.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import app.puzzle.settings.SettingsManager;
import com.cyrolia.jigsaw.puzzle.photo.free.main.AppClass;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as its host does; also the README's start command (saves the title screen). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAndTapOpensLibrary() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The decor view has been laid out by setup, so its size is the screen size Robolectric
        // gives. Native graphics mode makes the draw produce real pixels.
        View root = main.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, so the file lands under the directory the test runs in, and the path
        // printed below says where.
        File png = new File("target/title-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Title screen: " + png.getAbsolutePath());

        // Robolectric does not start the activity. It records the intent, and the intent is read
        // back below.
        main.findViewById(R.id.initMainView).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());

        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, next).setup().get();
        // Runs work posted to the main looper, so the adapter is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = library.findViewById(R.id.allCollections);
        int collections = SettingsManager.getInstance().catalog.collectionLists.getPendingCollections().size();
        // Each pending collection takes one row, so the two counts must be equal.
        assertEquals(collections, rows.getAdapter().getItemCount());
    }
}
