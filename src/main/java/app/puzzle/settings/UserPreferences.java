/*
 * Holds the settings that SettingsManager reads and writes, plus two operations on them: choosing
 * the daily puzzle and storing the last selection. Its monitor is shared: saveLastSelection is
 * synchronized, and SettingsManager locks the same object around its own editor writes.
 */
package app.puzzle.settings;

import android.content.Context;
import android.content.SharedPreferences;

import app.puzzle.data.Collection;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.ColorSwatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Preferences for the user.
 */
public class UserPreferences {

    public void
    updatePuzzleOfTheDay(List<Collection> pendingCollections) {
        Calendar today = Calendar.getInstance();
        // Year times 1000 plus day of year grows every day, because a day of year never reaches
        // 1000. Day 366 of one year is smaller than day 1 of the next.
        int todayCode = today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
        if (todayCode > lastPodUpdated) {
            // pick a new puzzle
            Collection randomCollection = null;
            String key = "000";
            // Keeps drawing until the collection id differs from "000", so at least one pending
            // collection must have another id.
            while (key.equals("000")) {
                randomCollection = pendingCollections.get(new Random().nextInt(pendingCollections.size()));
                key = randomCollection.getCollectionId();
            }
            String puzzleId = lastPodId;
            // Keeps drawing until the puzzle differs from the previous pick, so the same puzzle is
            // not chosen on two update days in a row. lastPodId must be non-null.
            while (puzzleId.equals(lastPodId)) {
                ArrayList<Puzzle> puzzles = randomCollection.getPuzzles();
                puzzleId = puzzles.get(new Random().nextInt(puzzles.size())).getPuzzleId();
            }
            lastPodId = puzzleId;
            lastPodUpdated = todayCode;
        }
    }

    /**
     * Synchronized on this object, the same monitor SettingsManager holds, so these writes do not
     * interleave with its editor blocks.
     */
    public synchronized void
    saveLastSelection(Context context, String lastPuzzleId, String lastCollectionId, int lastDifficulty) {
        SharedPreferences settings = context.getSharedPreferences("PREFERENCES", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LastSelectedPuzzleId", lastPuzzleId);
        editor.putString("LastSelectedCollection", lastCollectionId);
        editor.putInt("LastSelectedDifficulty", lastDifficulty);
        editor.apply();
    }

    public ColorSwatch backgroundTheme;
    public boolean adsEnabled;

    public String lastSelectedPuzzleId;
    public String lastSelectedCollection;
    public String lastJigsawsPlayed;
    public boolean defaultRotation;

    public boolean permissionsAsked;
    public boolean permissionsReadConceded;
    public boolean permissionsWriteConceded;

    public boolean highDensity;
    public boolean largeScreen = false;
    public File filesDir;
    public int googlePlayServicesTries;
    public int ownJigsawCounter;
    /**
     * 0 or 1 when chosen at random on a first load.
     */
    public int previewMode;
    public boolean blockPieces;
    public boolean flashJoining;
    public boolean drawShadows;
    public boolean pieces3D;
    /**
     * 0, 1 or 2, from the random draw in load when never stored.
     */
    public int initialArea = 0;
    public int areaMult = 0;
    public int puzzlesSolved;
    /**
     * Day code from updatePuzzleOfTheDay; load uses -1 when it was never stored.
     */
    public int lastPodUpdated;
    /**
     * Id of the current puzzle of the day; the next pick must differ from it.
     */
    public String lastPodId;
    public boolean zoomInformed;
    /** Whether the puzzle of the day buttons click; passed to SettingsManager.playSound. */
    public boolean clickSound = true;
}
