/*
 * Holds one puzzle collection: its id, a title and an ordered list of Puzzle entries that
 * loadPuzzles fills from string and XML resources named after the id. buildItems turns that list
 * into a PuzzleLevel of PieceInfo cards with image sources and a progress state, so loadPuzzles
 * must run first or the level comes out empty and untitled. hasLocalImage and the nested
 * ImageDownloadTask share one on-disk layout, filesDir/collectionId/puzzleId.jpg. The task
 * downloads a picture in the background, then enables or disables the puzzle view's buttons
 * depending on whether the save worked.
 */
package app.puzzle.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import app.puzzle.model.PieceInfo;
import app.puzzle.model.PuzzleLevel;
import app.puzzle.listeners.Expandable;
import app.puzzle.settings.SettingsManager;
import app.puzzle.ui.dialog.MessagePopup;
import app.puzzle.ui.dialog.PuzzleCallbackAdapter;
import app.puzzle.ui.dialog.PuzzleViewHolderAdapter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Collection {
    public String collectionId;
    public String title;
    /**
     * Kept in XML order; loadPuzzles fills it by appending, and the parsers write each child tag
     * into its last entry.
     */
    public final ArrayList<Puzzle> puzzles = new ArrayList<>();

    public String getCollectionId() {
        return this.collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public ArrayList<Puzzle> getPuzzles() {
        return this.puzzles;
    }

    /**
     * Builds one PieceInfo per puzzle in list order and wraps them in a PuzzleLevel titled with
     * this collection's title; an empty puzzle list yields an empty level.
     */
    public PuzzleLevel buildItems(Context context) {
        ArrayList<PieceInfo> arrayList = new ArrayList<>();
        for (Puzzle puzzle : this.puzzles) {
            PieceInfo newEntity = new PieceInfo();
            newEntity.column = 2;
            boolean superSized = puzzle.superSize;
            // Super-sized puzzles get a wider column value and show their piece count, e.g.
            // sizeIndex 1 gives the text "1000".
            if (superSized) {
                newEntity.text = puzzle.getPieceCountLabel(0);
                newEntity.column = 3;
            }
            // The own collection points at a thumbnail already in app storage under its "000"
            // folder. Other collections use a bundled drawable, whose id is 0 when no such
            // resource exists, plus a remote thumbnail URL built from the collection id and the
            // puzzle id.
            if (this instanceof OwnCollection) {
                newEntity.tag = context.getFilesDir() + "/" + "000" + "/p" + puzzle.puzzleId + "_little1.jpg";
            } else {
                newEntity.imageRes = context.getResources().getIdentifier("p" + puzzle.puzzleId + "_little1", "drawable", context.getPackageName());
                newEntity.url = "https://images.example/collection_" + this.collectionId + "/little2/" + puzzle.puzzleId + "_little2.jpg";
            }
            newEntity.label = puzzle.puzzleId;
            boolean started = false;
            boolean completed = false;
            // A super-sized puzzle keeps all progress in one slot, so only level 0 is checked.
            // Other puzzles scan all six levels, and any one level decides, e.g. moves only on
            // level 4 give state 2.
            if (superSized) {
                started = puzzle.getMoves(0) != 0;
                completed = puzzle.getHints(0) == 100;
            } else {
                for (int level = 0; level < 6; level++) {
                    if (puzzle.getMoves(level) != 0)
                        started = true;
                    if (puzzle.getHints(level) == 100)
                        completed = true;
                }
            }
            // 3 when any level reached 100, 2 when any level has moves, otherwise 1
            int state = 1;
            if (completed)
                state = 3;
            else if (started)
                state = 2;
            newEntity.starState = state;
            arrayList.add(newEntity);
        }
        return new PuzzleLevel(this.title, arrayList, 1, this.collectionId);
    }

    /**
     * Linear search that returns the first match or null; every stored puzzle needs an id, since
     * equals is called on the stored id.
     */
    public Puzzle findPuzzle(String str) {
        for (Puzzle puzzle : this.puzzles) {
            if (puzzle.puzzleId.equals(str))
                return puzzle;
        }
        return null;
    }

    /**
     * True only when the full picture exists at filesDir/collectionId/puzzleId.jpg, the same path
     * onPostExecute displays after a successful download.
     */
    public boolean hasLocalImage(Puzzle puzzle, Context context) {
        File file = new File(context.getFilesDir() + File.separator + this.collectionId + File.separator + puzzle.puzzleId + ".jpg");
        return file.exists();
    }

    /**
     * Reads the string resource collection_<id> and the XML resource puzzles_<id>. A missing
     * string resource makes getIdentifier return 0 and getString throw before parsing starts.
     * Puzzles are appended, so a second call duplicates the list.
     */
    public void loadPuzzles(Context context) {
        this.title = context.getResources().getString(context.getResources().getIdentifier("collection_" + this.collectionId, "string", context.getPackageName()));
        XmlPullParser xml = context.getResources().getXml(context.getResources().getIdentifier("puzzles_" + this.collectionId, "xml", context.getPackageName()));
        try {
            int eventType = xml.getEventType();
            // Event 1 is END_DOCUMENT and 2 is START_TAG. Each puzzle tag opens a new entry, and
            // the child tags that follow fill in the most recently added one, so they must come
            // after their puzzle tag.
            while (eventType != 1) {
                if (eventType == 2) {
                    String name = xml.getName();
                    if (name.equalsIgnoreCase("puzzle")) {
                        Puzzle puzzle = new Puzzle();
                        this.puzzles.add(puzzle);
                    } else if (name.equalsIgnoreCase("idPuzzle")) {
                        ArrayList<Puzzle> arrayList = this.puzzles;
                        arrayList.get(arrayList.size() - 1).puzzleId = xml.nextText();
                    } else if (name.equalsIgnoreCase("superSize")) {
                        ArrayList<Puzzle> arrayList2 = this.puzzles;
                        arrayList2.get(arrayList2.size() - 1).superSize = true;
                        ArrayList<Puzzle> arrayList3 = this.puzzles;
                        // The presence of a superSize tag marks the puzzle super-sized, and its
                        // text is parsed as the size index that Puzzle maps for values 0 to 3.
                        arrayList3.get(arrayList3.size() - 1).sizeIndex = Integer.parseInt(xml.nextText());
                    } else if (name.equalsIgnoreCase("freePuzzle")) {
                        ArrayList<Puzzle> arrayList4 = this.puzzles;
                        // Only the presence of this tag matters; its text is not read.
                        arrayList4.get(arrayList4.size() - 1).free = true;
                    }
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Equal only for the same runtime class and the same non-empty id, so an OwnCollection never
     * equals a plain Collection, and a collection with a null or empty id equals nothing, itself
     * included.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!obj.getClass().equals(getClass()))
            return false;
        Collection collection2 = (Collection) obj;
        String str = this.collectionId;
        return (str != null && collection2.collectionId != null && !"".equals(str) &&
                this.collectionId.equals(collection2.collectionId));
    }

    /**
     * Downloads one image off the UI thread and stores it as a JPEG at directory/fileName; holder
     * must be a PuzzleViewHolderAdapter, because onPostExecute casts it.
     */
    public static class ImageDownloadTask extends AsyncTask<String, Integer, Boolean> {
        public final Expandable holder;
        public final String directory;
        public final String fileName;

        public ImageDownloadTask(Expandable expandable, String str, String str2) {
            this.holder = expandable;
            this.directory = str;
            this.fileName = str2;
        }

        @Override
        public Boolean doInBackground(String... strArr) {
            Bitmap bitmap;
            InputStream inputStream = null;
            // Only the first argument is used, as the image URL.
            String str = strArr[0];
            try {
                inputStream = new URL(str).openStream();
                // decodeStream returns null for data it cannot decode; the compress call below
                // then throws, and that is handled as a failed save.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (MalformedURLException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return Boolean.FALSE;
            } catch (IOException e2) {
                FirebaseCrashlytics.getInstance().recordException(e2);
                return Boolean.FALSE;
            }
            File file = new File(this.directory);
            // Creates the target directory and any missing parents on first use.
            if (!file.exists())
                file.mkdirs();
            File file2 = new File(file, this.fileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.flush();
                return Boolean.TRUE;
            } catch (Exception exception) {
                file2.delete(); // no empty file for hasLocalImage to take as the picture
                FirebaseCrashlytics.getInstance().recordException(exception);
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean bool) {
            // On success the progress view is hidden, play, save and share are enabled at full
            // opacity, and the picture is loaded from filesDir/collectionId/puzzleId.jpg. It shows
            // the download only when the task was given that directory and file name.
            if (bool.booleanValue()) {
                PuzzleViewHolderAdapter puzzleViewHolderAdapter = (PuzzleViewHolderAdapter) this.holder;
                puzzleViewHolderAdapter.progress.setVisibility(View.INVISIBLE);
                puzzleViewHolderAdapter.playButton.setAlpha(1.0f);
                puzzleViewHolderAdapter.playButton.setEnabled(true);
                puzzleViewHolderAdapter.owner.saveButton.setAlpha(1.0f);
                puzzleViewHolderAdapter.owner.saveButton.setEnabled(true);
                puzzleViewHolderAdapter.shareButton.setAlpha(1.0f);
                puzzleViewHolderAdapter.shareButton.setEnabled(true);
                Uri parse = Uri.parse(puzzleViewHolderAdapter.context.getFilesDir() + "/" + puzzleViewHolderAdapter.collection.collectionId + "/" + puzzleViewHolderAdapter.puzzle.puzzleId + ".jpg");
                puzzleViewHolderAdapter.image.setImageURI(parse);
                return;
            }
            // On failure the same three buttons drop to half opacity and are disabled, and an
            // error popup is shown inside the owner's container.
            PuzzleViewHolderAdapter puzzleViewHolderAdapter2 = (PuzzleViewHolderAdapter) this.holder;
            puzzleViewHolderAdapter2.progress.setVisibility(View.INVISIBLE);
            puzzleViewHolderAdapter2.playButton.setAlpha(0.5f);
            puzzleViewHolderAdapter2.playButton.setEnabled(false);
            puzzleViewHolderAdapter2.owner.saveButton.setAlpha(0.5f);
            puzzleViewHolderAdapter2.owner.saveButton.setEnabled(false);
            puzzleViewHolderAdapter2.shareButton.setAlpha(0.5f);
            puzzleViewHolderAdapter2.shareButton.setEnabled(false);
            (new MessagePopup(puzzleViewHolderAdapter2.inflater, puzzleViewHolderAdapter2.context.getResources().getString(R.string.image_download_error), SettingsManager.getInstance().statistics, new PuzzleCallbackAdapter(puzzleViewHolderAdapter2))).show((ViewGroup) puzzleViewHolderAdapter2.owner.container);
        }
    }
}
