/*
 * Checks start-up services and persistence through the SettingsManager singleton. A save followed
 * by a load must bring back every public UserPreferences field, per-puzzle statistics, own
 * puzzles, recent entries and the selection. Damaged lines in statistics.txt must be dropped one
 * line at a time. The app-open ad manager registered on the application must show an ad on return
 * to the foreground and then reload. The Play services check must be counted at most twice.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.UserPreferences;
import com.cyrolia.jigsaw.puzzle.photo.free.utils.AppOpenManager;
import com.google.android.gms.ads.appopen.AppOpenAd;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Start-up services and the settings that SettingsManager saves and loads back. */
@RunWith(RobolectricTestRunner.class)
public class StartupSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared with the app under test, so tests change and read the same preferences and catalog
     * that save and load use.
     */
    private final SettingsManager settings = SettingsManager.getInstance();

    @Test
    public void everythingSavedComesBackAfterRestart() throws Exception {
        UserPreferences before = settings.preferences;
        before.backgroundTheme = ColorSwatch.swatches.get(3);
        before.ownJigsawCounter = 5;
        // Each value is toggled or stepped from its current value, so it differs whatever an
        // earlier test left behind; for example, initialArea 2 becomes (2 + 1) % 3 = 0, and
        // previewMode 0 becomes 1.
        before.previewMode = 1 - before.previewMode;
        before.puzzlesSolved = 9;
        before.defaultRotation = before.permissionsAsked = before.zoomInformed = true;
        before.permissionsReadConceded = before.permissionsWriteConceded = true;
        before.googlePlayServicesTries = 2;
        before.blockPieces = false;
        before.flashJoining = !before.flashJoining;
        before.drawShadows = !before.drawShadows;
        before.pieces3D = !before.pieces3D;
        before.initialArea = (before.initialArea + 1) % 3;
        before.areaMult = (before.areaMult + 1) % 3;
        before.lastPodId = "001_002"; // picked today, so load keeps it only if its day is kept too
        Puzzle own = new Puzzle();
        own.puzzleId = "ownpuzzle4";
        settings.catalog.getOwnCollection().addPuzzle(own);
        own.setMoves(5000, 1);
        Puzzle played = settings.catalog.findPuzzle("007_006");
        played.setScore(40, 2);
        played.setMoves(12345, 2);
        // Index 2 is the level, matching getLastPlacement(2) after load.
        played.pieceStates[2].lastPlacement = 9000;
        played.setHints(100, 2);
        played.setCompleted(true, 2);
        // This selection puts "007_006:2" into the recent list; the later add appends
        // "ownpuzzle4:1", which gives the order asserted after load.
        settings.selectPuzzleWithDifficulty(app, "007_006", 2, false);
        settings.catalog.recentPuzzles.add("ownpuzzle4:1");
        // Captured before the save, so the comparison after load checks that the CSV is reproduced
        // exactly.
        String statistics = settings.catalog.collectionLists.toPieceCsv();

        settings.save(app);
        settings.load(app);

        // getFields returns only public fields, so this loop covers every public preference and no
        // private ones; each field's name is the failure message.
        for (Field field : UserPreferences.class.getFields()) {
            assertEquals(field.getName(), field.get(before), field.get(settings.preferences));
        }
        assertEquals(statistics, settings.catalog.collectionLists.toPieceCsv());
        assertEquals(9000, settings.catalog.findPuzzle("007_006").getLastPlacement(2));
        assertEquals(5000, settings.catalog.getOwnCollection().findPuzzle("ownpuzzle4").getMoves(1));
        assertEquals(Arrays.asList("007_006:2", "ownpuzzle4:1"), settings.catalog.recentPuzzles);
        assertEquals("007_006", settings.getSelectedPuzzle(app).getPuzzleId());
        assertEquals(2, settings.catalog.difficulty);
        assertEquals("007", settings.getSelectedCollection(app).getCollectionId());
    }

    @Test
    public void damagedOrMissingStatisticsLeaveDefaults() throws Exception {
        String untouched = "007_007,0,0,0,-1,0,0\r\n"; // the super puzzle always writes its line
        settings.catalog.recentPuzzles.add("001_001:0");
        settings.save(app);
        // Mode 0 is MODE_PRIVATE, which overwrites the file just saved. Only the last line is
        // complete and well formed. The others fail in different ways: a non-number field, a 9 in
        // the second field, a short line, non-text bytes, or an unknown id. The assertion shows
        // only the last line is taken.
        try (FileOutputStream out = app.openFileOutput("statistics.txt", 0)) {
            out.write(("007_005,x,50,1,1,1,1\r\n001_001,9,50,1,1,1,1\r\n007_006,1,50\r\n\0\u00ff\r\n"
                    + "nopuzzle,1,50,1,1,1,1\r\n001_002,3,70,800,-1,70,0\r\n").getBytes());
        }
        settings.load(app);
        assertEquals(untouched + "001_002,3,70,800,-1,70,0\r\n", settings.catalog.collectionLists.toPieceCsv());
        // Recent entries survive both a damaged and a deleted statistics file, so they do not
        // depend on it.
        assertEquals(Arrays.asList("001_001:0"), settings.catalog.recentPuzzles);

        app.deleteFile("statistics.txt");
        // With the file gone, load still succeeds and leaves only the super puzzle's default line.
        settings.load(app);
        assertEquals(untouched, settings.catalog.collectionLists.toPieceCsv());
        assertEquals(Arrays.asList("001_001:0"), settings.catalog.recentPuzzles);
    }

    @Test
    public void appOpenAdShownOnReturnToForegroundThenReloaded() {
        // A device creates the manifest's lifecycle provider at start; Robolectric does not. The
        // library's process owner is static, so earlier tests in this JVM may have left it counting.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Object owner = ProcessLifecycleOwner.get();
        // Puts the owner into a fresh-process state, with nothing started and pause and stop
        // already sent, so that the next activity start counts as coming to the foreground.
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        AppOpenManager manager = null;
        // Finds the manager among the callbacks registered on the Application; the list is read by
        // reflection from the platform's field.
        for (Object callback : (List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")) {
            if (callback instanceof AppOpenManager) manager = (AppOpenManager) callback;
        }

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // An ad must be loaded once setup and idle have run, before the first trip to the
        // background.
        AppOpenAd first = manager.appOpenAd;
        assertNotNull(first);

        toBackgroundAndBack(main);
        assertNull(manager.appOpenAd); // shown, then dismissed
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd second = manager.appOpenAd;
        assertNotNull(second);
        assertNotSame(first, second);

        // Moves the load time back by 4 × 3600 × 1000 + 1 = 14,400,001 ms, just over four hours.
        // The next return to the foreground must keep this ad unshown, and the following idle must
        // replace it.
        manager.loadTime -= 4 * 3600 * 1000L + 1;
        toBackgroundAndBack(main);
        assertSame(second, manager.appOpenAd); // too old to show
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(second, manager.appOpenAd);
        assertNotNull(manager.appOpenAd);
    }

    private static void toBackgroundAndBack(ActivityController<MainActivity> main) {
        // The process owner sends its pause and stop after a short posted delay, so idling one
        // second lets them arrive before restart brings the app back.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.restart();
    }

    /**
     * Setup counts the first check as 1 try, the first resume raises it to 2, and the second
     * resume leaves it at 2. Each counted try shows a dialog, and the count survives a pause and
     * reload.
     */
    @Test
    public void playServicesCheckCountsAtMostTwoTries() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, settings.preferences.googlePlayServicesTries);
        main.pause().resume();
        main.pause().resume();
        assertEquals(2, settings.preferences.googlePlayServicesTries);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        main.pause();
        settings.load(app);
        assertEquals(2, settings.preferences.googlePlayServicesTries);
    }
}
