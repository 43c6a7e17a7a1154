/*
 * Keeps the user's stored settings and the puzzle catalog behind one lazily created instance. load
 * must run first: it rebuilds the UserPreferences from the PREFERENCES store, parses the bundled
 * collections XML into a new PuzzleCatalog, restores per-puzzle state from statistics.txt and the
 * in-progress list from a comma-separated preference, and then refreshes the puzzle of the day.
 * save writes the same preference keys back, along with the own-collection id list and
 * statistics.txt, so the values survive the next load. The selection methods update the catalog
 * and persist the last choice, using the preferences object's monitor as the shared lock for
 * editor writes.
 */
package app.puzzle.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

import app.puzzle.data.Collection;
import app.puzzle.data.CollectionState;
import app.puzzle.data.OwnCollection;
import app.puzzle.data.Puzzle;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.listeners.FontSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Manages all user settings and the puzzle catalog.
 */
public class SettingsManager {

	/**
     * Get the singleton instance.
	 * @return singleton instance
     */

    public static SettingsManager
    getInstance() {
        // Double-checked creation. The unlocked test skips locking once the instance exists, and
        // the second test inside the lock stops two threads that both saw null from creating two
        // instances.
        if (instance == null) {
            synchronized(SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gets the selected collection.
     *
     */

    public Collection
    getSelectedCollection(Context context) {
        // When nothing is selected, the selection is restored from the LastSelectedCollection key.
        // A missing key or an unknown id leaves it null, so callers can get null back.
        Collection collection = catalog.collectionLists.getSelectedCollection();
        if (collection == null) {
            preferences.lastSelectedCollection = context.getSharedPreferences("PREFERENCES", 0)
                    .getString("LastSelectedCollection", null);
            catalog.selectCollection(preferences.lastSelectedCollection);
        }

        return catalog.collectionLists.getSelectedCollection();
    }

    public Puzzle
    getSelectedPuzzle(Context context) {
        // When no puzzle is selected, reselects the one stored under "LastSelectedPuzzleId" with
        // the difficulty stored under "LastSelectedDifficulty".
        Puzzle puzzle = catalog.selectedPuzzle;
        if (puzzle == null) {
            SharedPreferences settings = context.getSharedPreferences("PREFERENCES", 0);
            preferences.lastSelectedPuzzleId = settings.getString("LastSelectedPuzzleId", null);
            catalog.difficulty = settings.getInt("LastSelectedDifficulty", 0);
            // selectPuzzle dereferences the puzzle it finds, so the stored id must still exist in
            // the catalog.
            catalog.selectPuzzle(preferences.lastSelectedPuzzleId);
        }

        return catalog.selectedPuzzle;
    }

    public void
    load(Context context) {
        // A fresh preferences object replaces the old one before it is filled. Its monitor guards
        // the whole read block, and save and the selection writers take the same lock.
        UserPreferences prefs = new UserPreferences();
        preferences = prefs;
        InputStream fis;
        synchronized (prefs) {
            if (context == null) {
                FirebaseCrashlytics.getInstance().log("Preferences load, no context");
            }
            SharedPreferences settings = context.getSharedPreferences("PREFERENCES", 0);
            // Masks out the screen-size bits of the layout; values of 3 and above are the large
            // and extra-large size classes.
            prefs.largeScreen = (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
            int colorIndex = settings.getInt("BackgroundColor2", 0);
            // The stored value is an index into the swatch list, the same index save works back
            // out from the RGB match.
            prefs.backgroundTheme = ColorSwatch.swatches.get(colorIndex);
            prefs.adsEnabled = settings.getBoolean("AdsEnabled", true);
            fis = null;
            prefs.lastJigsawsPlayed = settings.getString("LastJigsawsPlayed", null);
            prefs.ownJigsawCounter = settings.getInt("OwnjigsawCounter", 1);
            prefs.defaultRotation = settings.getBoolean("DefaultRotation", false);
            prefs.permissionsAsked = settings.getBoolean("PermissionsAsked", false);
            prefs.permissionsReadConceded = settings.getBoolean("PermissionsReadConceded", false);
            prefs.permissionsWriteConceded = settings.getBoolean("PermissionsWriteConceded", false);
            prefs.googlePlayServicesTries = settings.getInt("GooglePlayServicesTries", 0);
            prefs.blockPieces = settings.getBoolean("BlockPieces", true);
            prefs.previewMode = settings.getInt("PreferedPreview", 0);
            // settings that were never stored get a random default
            if (settings.contains("PreferedPreview")) {
                // A stored choice always wins. The random pick applies only until the first save
                // writes the key.
                prefs.previewMode = settings.getInt("PreferedPreview", 0);
            } else if (Math.random() < 0.5) {
                prefs.previewMode = 0;
            } else {
                prefs.previewMode = 1;
            }
            if (settings.contains("FlashJoining")) {
                prefs.flashJoining = settings.getBoolean("FlashJoining", true);
            } else if (Math.random() < 0.5) {
                prefs.flashJoining = true;
            } else {
                prefs.flashJoining = false;
            }
            if (settings.contains("DrawShadows")) {
                prefs.drawShadows = settings.getBoolean("DrawShadows", true);
            } else if (Math.random() < 0.5) {
                prefs.drawShadows = true;
            } else {
                prefs.drawShadows = false;
            }
            if (settings.contains("Pieces3D")) {
                prefs.pieces3D = settings.getBoolean("Pieces3D", true);
            } else if (Math.random() < 0.5) {
                prefs.pieces3D = true;
            } else {
                prefs.pieces3D = false;
            }
            // Splits the draw into three roughly equal buckets: a draw of 0.5 lies between 0.333
            // and 0.666 and gives 1, while a draw of 0.9 gives 2.
            if (settings.contains("InitialArea")) {
                prefs.initialArea = settings.getInt("InitialArea", 0);
            } else {
                float random = (float) Math.random();
                if (random < 0.333F) {
                    prefs.initialArea = 0;
                } else if (random < 0.666F) {
                    prefs.initialArea = 1;
                } else {
                    prefs.initialArea = 2;
                }
            }
            // Uses the same three-bucket draw as the initial area, taken independently of it.
            if (settings.contains("AreaMult")) {
                prefs.areaMult = settings.getInt("AreaMult", 0);
            } else {
                float random = (float) Math.random();
                if (random < 0.333F) {
                    prefs.areaMult = 0;
                } else if (random < 0.666F) {
                    prefs.areaMult = 1;
                } else {
                    prefs.areaMult = 2;
                }
            }
            prefs.puzzlesSolved = settings.getInt("PuzzlesSolved", 0);
            // -1 is below any day code updatePuzzleOfTheDay computes, so with no stored value a
            // new puzzle of the day is always picked.
            prefs.lastPodUpdated = settings.getInt("lastPODUpdated", -1);
            prefs.lastPodId = settings.getString("lastPODId", "007_006");
            prefs.zoomInformed = settings.getBoolean("ZoomInformed", false);
            // "000" holds own puzzle images; getLevels reads their thumbnails from it.
            File ownDir = new File(context.getFilesDir() + "/000/");
            if (!ownDir.exists()) {
                ownDir.mkdir();
            }
            // mkdir creates only this last folder, which is enough because the app files directory
            // already exists.
            File jigsawsDir = new File(context.getFilesDir() + "/jigsaws/");
            if (!jigsawsDir.exists()) {
                jigsawsDir.mkdir();
            }
            prefs.filesDir = context.getFilesDir();
            try {
                // Anything above 300 dpi counts as high density. Any failure while reading the
                // metrics falls back to false and is logged.
                if (context.getResources().getDisplayMetrics().densityDpi > 300) {
                    prefs.highDensity = true;
                } else {
                    prefs.highDensity = false;
                }
            } catch (Exception e) {
                prefs.highDensity = false;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // This runs after all stored values are read, so adsEnabled is true after every load
            // whatever AdsEnabled held.
            prefs.adsEnabled = true;
        }

        PuzzleCatalog newCatalog = new PuzzleCatalog();
        catalog = newCatalog;
        // The string is captured now but split into recentPuzzles only after the collections and
        // their puzzles are loaded, because the id check there needs them.
        String recentPuzzlesCsv = preferences.lastJigsawsPlayed;
        newCatalog.selectedPuzzle = null;
        newCatalog.difficulty = 1;
        CollectionState collectionState = new CollectionState();
        newCatalog.collectionLists = collectionState;
        collectionState.setCollections(new ArrayList<>());
        collectionState.setPendingCollections(new ArrayList<>());

        XmlPullParser xml = context.getResources().getXml(R.xml.collections);
        try {
            // Collections are added in document order. An idCollection tag names the most recently
            // added collection, so it must follow its collection tag. A parse error stops the walk
            // and keeps what was read so far.
            for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    // Plain collections go into both lists. The own collection goes only into the
                    // full list, so it never appears among the pending collections.
                    if (name.equalsIgnoreCase("collection")) {
                        Collection collection = new Collection();
                        collectionState.getCollections().add(collection);
                        collectionState.getPendingCollections().add(collection);
                    } else if (name.equalsIgnoreCase("ownCollection")) {
                        Collection collection = new OwnCollection();
                        collectionState.getCollections().add(collection);
                    } else if (name.equalsIgnoreCase("idCollection")) {
                        ArrayList<Collection> collections = collectionState.getCollections();
                        collections.get(collections.size() - 1).setCollectionId(xml.nextText());
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        collectionState.setSelectedCollection(null);
        for (Collection collection : collectionState.getCollections()) {
            // Puzzles must be loaded before statistics and the recent list are read, since both
            // look puzzles up by id.
            collection.loadPuzzles(context);
        }

        BufferedReader buffer = null;
        try {
            fis = context.openFileInput("statistics.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(fis);
            buffer = new BufferedReader(inputStreamReader);

            String line;
            String [] splits;
            Puzzle p;
            while ((line = buffer.readLine()) != null) {
                if (!"".equals(line)) {
                    splits = line.split(",");
                    // Only lines of exactly seven comma-separated fields are applied, the first
                    // field being the puzzle id. A bad line is logged and skipped without stopping
                    // the rest.
                    if (splits.length == 7) {
                        try {
                            p = newCatalog.findPuzzle(splits[0]);
                            if (p != null) p.loadState(splits);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                try {
                    buffer.close();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // restores the puzzles already in play
        newCatalog.recentPuzzles = new ArrayList<>();
        // Drops entries whose puzzle id is no longer in any collection. For example, "5:2,99:1"
        // keeps only "5:2" when puzzle 99 is unknown.
        if (recentPuzzlesCsv != null && !recentPuzzlesCsv.equals("")) {
            for (String resumable : recentPuzzlesCsv.split(",")) {
                if (newCatalog.findPuzzle(resumable.split(":")[0]) != null) {
                    newCatalog.recentPuzzles.add(resumable);
                }
            }
        }

        statistics = new FontSet(context);
        // Runs after the pending collections are built, because the random pick draws from them.
        preferences.updatePuzzleOfTheDay(catalog.collectionLists.getPendingCollections());
    }

    public void
    save(Context context) {
        UserPreferences prefs = preferences;
        if (prefs != null) {
            PuzzleCatalog recentCatalog = catalog;
            StringBuilder sb = new StringBuilder();
            // Joins entries with commas and no trailing comma, the format load splits. For
            // example, ["5:2","7:1"] gives "5:2,7:1".
            for (int index = 0; index < recentCatalog.recentPuzzles.size(); index++) {
                sb.append(recentCatalog.recentPuzzles.get(index));
                if (index < recentCatalog.recentPuzzles.size() - 1) {
                    sb.append(",");
                }
            }
            String recentPuzzlesCsv = sb.toString();
            synchronized (prefs) {
                SharedPreferences.Editor editor = context.getSharedPreferences("PREFERENCES", 0).edit();
                int colorIndex = 0;
                // Finds the swatch index whose RGB matches the current theme. The last match wins,
                // and 0 is stored when nothing matches.
                for (int index = 0; index < ColorSwatch.swatches.size(); index++) {
                    ColorSwatch swatch = ColorSwatch.swatches.get(index);
                    ColorSwatch current = prefs.backgroundTheme;
                    if (current.red == swatch.red && current.green == swatch.green && current.blue == swatch.blue) {
                        colorIndex = index;
                    }
                }
                // Keeps the in-memory copy equal to the string being stored.
                prefs.lastJigsawsPlayed = recentPuzzlesCsv;
                editor.putInt("BackgroundColor2", colorIndex);
                editor.putBoolean("AdsEnabled", prefs.adsEnabled);
                editor.putString("LastJigsawsPlayed", recentPuzzlesCsv);
                editor.putInt("OwnjigsawCounter", prefs.ownJigsawCounter);
                // Writing these keys makes contains() true on the next load, which fixes any
                // random default chosen earlier.
                editor.putInt("PreferedPreview", prefs.previewMode);
                editor.putInt("PuzzlesSolved", prefs.puzzlesSolved);
                editor.putBoolean("DefaultRotation", prefs.defaultRotation);
                editor.putBoolean("PermissionsAsked", prefs.permissionsAsked);
                editor.putBoolean("PermissionsReadConceded", prefs.permissionsReadConceded);
                editor.putBoolean("PermissionsWriteConceded", prefs.permissionsWriteConceded);
                editor.putBoolean("ZoomInformed", prefs.zoomInformed);
                editor.putInt("GooglePlayServicesTries", prefs.googlePlayServicesTries);
                editor.putBoolean("BlockPieces", prefs.blockPieces);
                editor.putBoolean("FlashJoining", prefs.flashJoining);
                editor.putBoolean("DrawShadows", prefs.drawShadows);
                editor.putBoolean("Pieces3D", prefs.pieces3D);
                editor.putInt("InitialArea", prefs.initialArea);
                editor.putInt("AreaMult", prefs.areaMult);
                editor.putInt("lastPODUpdated", prefs.lastPodUpdated);
                editor.putString("lastPODId", prefs.lastPodId);
                // apply updates the in-memory store at once and writes to disk in the background,
                // so save does not wait on storage.
                editor.apply();
            }
        }

        PuzzleCatalog savedCatalog = catalog;
        if (savedCatalog != null) {
            OwnCollection collection = savedCatalog.getOwnCollection();
            StringBuilder sb = new StringBuilder();
            sb.append("<puzzles>\n");
            // Writes one idPuzzle element per own puzzle, in list order, and puzzles_own.xml
            // replaces the previous file.
            for (Puzzle puzzle : collection.getPuzzles()) {
                sb.append("\t<puzzle>\n");
                sb.append("\t\t<idPuzzle>");
                sb.append(puzzle.getPuzzleId());
                sb.append("</idPuzzle>\n");
                sb.append("\t</puzzle>\n");
            }
            sb.append("</puzzles>\n");
            FileOutputStream ownFos = null;
            try {
                ownFos = context.openFileOutput("puzzles_own.xml", Context.MODE_PRIVATE);
                ownFos.write(sb.toString().getBytes());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (ownFos != null) {
                    try {
                        ownFos.close();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
            sb.delete(0, sb.length());

            FileOutputStream statsFos = null;
            try {
                statsFos = context.openFileOutput("statistics.txt", Context.MODE_PRIVATE);
                // load reads this file back and applies only the lines with seven fields.
                statsFos.write(savedCatalog.collectionLists.toPieceCsv().getBytes());
            } catch (FileNotFoundException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                if (statsFos != null) {
                    try {
                        statsFos.close();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    public void
    playSound(Context context, boolean clickSound) {
        // The system key click, which the system plays only while touch sounds are enabled.
        if (clickSound) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public void
    setSelectedCollection(Context context, String collectionId) {
        // The id is stored under the key that getSelectedCollection falls back to, even when no
        // collection matched and the selection became null.
        catalog.selectCollection(collectionId);
        synchronized (preferences) {
            SharedPreferences settings = context.getSharedPreferences("PREFERENCES", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("LastSelectedCollection", collectionId);
            editor.apply();
        }
    }

    public void
    selectPuzzleWithDifficulty(Context context, String puzzleCode, int difficulty, Boolean newPuzzleFlag) {
        // Order matters here. The puzzle is selected first, so its id and the collection the
        // select call picks are ready for the recent entry and the stored selection.
        catalog.newPuzzleFlag = newPuzzleFlag;
        catalog.selectPuzzle(puzzleCode);
        catalog.difficulty = difficulty;
        String puzzleString = catalog.selectedPuzzle.getPuzzleId() + ":" + catalog.difficulty;
        // Moves the entry to the front with no duplicate. For example, with ["7:1","5:2"],
        // selecting puzzle 5 at difficulty 2 gives ["5:2","7:1"]. The same puzzle at another
        // difficulty stays as a separate entry.
        catalog.recentPuzzles.remove(puzzleString);
        catalog.recentPuzzles.add(0, puzzleString);
        preferences.saveLastSelection(context, puzzleCode, getSelectedCollection(context).getCollectionId(), difficulty);
    }

    public void
    selectPuzzle(Context context, String puzzleCode) {
        catalog.selectPuzzle(puzzleCode);
        // Keeps the current difficulty; only the puzzle and its collection change.
        preferences.saveLastSelection(context, puzzleCode, getSelectedCollection(context).getCollectionId(), catalog.difficulty);
    }

    /**
     * Set by getInstance; it is public, so it can also be assigned directly.
     */
    public static SettingsManager instance;
    /**
     * Replaced as a whole on each load.
     */
    public PuzzleCatalog catalog;
    /**
     * Replaced on each load; also the lock object for preference writes.
     */
    public UserPreferences preferences;
    public FontSet statistics;
}
