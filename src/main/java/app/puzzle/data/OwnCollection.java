/*
 * Variant of Collection for the user's own puzzles. It reads its list from a puzzles_own.xml file
 * in app storage instead of a bundled resource, and lets new puzzles be appended at runtime. Its
 * pictures are treated as always present on the device.
 */
package app.puzzle.data;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class OwnCollection extends Collection {
    @Override
    public boolean hasLocalImage(Puzzle puzzle, Context context) {
        return true;
    }

    @Override
    public void loadPuzzles(Context context) {
        // The title still comes from a string resource. A missing or unreadable file only leaves
        // the parser null, so the puzzle list stays as it was.
        this.title = context.getResources().getString(context.getResources().getIdentifier("collection_" + this.collectionId, "string", context.getPackageName()));
        InputStream fileInputStream = null;
        XmlPullParser xmlPullParser = null;
        try {
            fileInputStream = context.openFileInput("puzzles_own.xml");
            if (fileInputStream != null) {
                XmlPullParserFactory newInstance = XmlPullParserFactory.newInstance();
                newInstance.setNamespaceAware(true);
                xmlPullParser = newInstance.newPullParser();
                xmlPullParser.setInput(fileInputStream, "UTF-8");
            }
        } catch (FileNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
        }
        if (xmlPullParser != null) {
            try {
                int eventType = xmlPullParser.getEventType();
                // Only puzzle and idPuzzle tags are read, so puzzles loaded here stay normal-sized
                // and not free.
                while (eventType != 1) {
                    if (eventType == 2) {
                        String name = xmlPullParser.getName();
                        if (name.equalsIgnoreCase("puzzle")) {
                            this.puzzles.add(new Puzzle());
                        } else if (name.equalsIgnoreCase("idPuzzle")) {
                            ArrayList<Puzzle> arrayList = this.puzzles;
                            arrayList.get(arrayList.size() - 1).puzzleId = xmlPullParser.nextText();
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (Exception e3) {
                FirebaseCrashlytics.getInstance().recordException(e3);
            }
        }
        // The stream is closed whether or not parsing succeeded.
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (Exception e4) {
                FirebaseCrashlytics.getInstance().recordException(e4);
            }
        }
    }

    /**
     * Appends in memory only and notes the id in the crash log; nothing here writes
     * puzzles_own.xml.
     */
    public void addPuzzle(Puzzle puzzle) {
        this.puzzles.add(puzzle);
        FirebaseCrashlytics.getInstance().log("OwnCollection_addNewPuzzle:" + puzzle.puzzleId);
    }
}
