/*
 * Holds the app's list of collections, a second pending list and the selected collection, and
 * writes progress across all collections as text. toPieceCsv writes one comma-separated row per
 * played level, in the field order Puzzle.loadState reads back. getOwnCollection picks out the
 * user's own collection by its fixed id. collections must be set before either of them is called.
 */
package app.puzzle.data;

import java.util.ArrayList;
import java.util.Iterator;

public class CollectionState {
    public ArrayList<Collection> collections;
    public ArrayList<Collection> pendingCollections;
    public Collection selectedCollection;

    public ArrayList<Collection> getCollections() {
        return this.collections;
    }

    public void setCollections(ArrayList<Collection> collections) {
        this.collections = collections;
    }

    public ArrayList<Collection> getPendingCollections() {
        return this.pendingCollections;
    }

    public void setPendingCollections(ArrayList<Collection> pendingCollections) {
        this.pendingCollections = pendingCollections;
    }

    public Collection getSelectedCollection() {
        return this.selectedCollection;
    }

    public void setSelectedCollection(Collection selectedCollection) {
        this.selectedCollection = selectedCollection;
    }

    /**
     * Each row is id,level,score,moves,lastPlacement,hints,completed, with completed as 1 or 0 and
     * a CRLF ending, e.g. a finished level 3 gives "42,3,450,87,5,100,1". An empty collections
     * list gives an empty string.
     */
    public String toPieceCsv() {
        StringBuilder builder = new StringBuilder();
        Iterator<Collection> it = this.collections.iterator();
        while (it.hasNext()) {
            for (Puzzle next : it.next().puzzles) {
                StringBuilder sb = new StringBuilder();
                // A super-sized puzzle always yields exactly one row, at level 0, even if it was
                // never played.
                if (next.superSize) {
                    if (next.isCompleted(0)) {
                        sb.append(next.puzzleId);
                        sb.append(",");
                        sb.append(0);
                        sb.append(",");
                        sb.append(next.getScore(0));
                        sb.append(",");
                        sb.append(next.getMoves(0));
                        sb.append(",");
                        sb.append(next.getLastPlacement(0));
                        sb.append(",");
                        sb.append(next.getHints(0));
                        sb.append(",1");
                    } else {
                        sb.append(next.puzzleId);
                        sb.append(",");
                        sb.append(0);
                        sb.append(",");
                        sb.append(next.getScore(0));
                        sb.append(",");
                        sb.append(next.getMoves(0));
                        sb.append(",");
                        sb.append(next.getLastPlacement(0));
                        sb.append(",");
                        sb.append(next.getHints(0));
                        sb.append(",0");
                    }
                    sb.append("\r\n");
                } else {
                    // Normal puzzles write up to six rows. A level counts as untouched while its
                    // moves are 0 and lastPlacement still holds the constructor's -1. superSize is
                    // false in this branch, so the slot is simply i.
                    for (int i = 0; i < 6; i++) {
                        // levels never touched are skipped
                        if (!(next.pieceStates[next.superSize ? 0 : i].moves == 0 && next.pieceStates[next.superSize ? 0 : i].lastPlacement == -1)) {
                            if (next.isCompleted(i)) {
                                sb.append(next.puzzleId);
                                sb.append(",");
                                sb.append(i);
                                sb.append(",");
                                sb.append(next.getScore(i));
                                sb.append(",");
                                sb.append(next.getMoves(i));
                                sb.append(",");
                                sb.append(next.getLastPlacement(i));
                                sb.append(",");
                                sb.append(next.getHints(i));
                                sb.append(",1");
                            } else {
                                sb.append(next.puzzleId);
                                sb.append(",");
                                sb.append(i);
                                sb.append(",");
                                sb.append(next.getScore(i));
                                sb.append(",");
                                sb.append(next.getMoves(i));
                                sb.append(",");
                                sb.append(next.getLastPlacement(i));
                                sb.append(",");
                                sb.append(next.getHints(i));
                                sb.append(",0");
                            }
                            sb.append("\r\n");
                        }
                    }
                }
                // Each puzzle's rows are built separately and appended in collection order, then
                // puzzle order.
                builder.append(sb.toString());
            }
        }
        return builder.toString();
    }

    /**
     * Returns the first collection with id "000", cast to OwnCollection, or null when there is
     * none. The cast throws if that id belongs to a plain Collection.
     */
    public OwnCollection getOwnCollection() {
        Iterator<Collection> it = this.collections.iterator();
        while (it.hasNext()) {
            Collection next = it.next();
            if (next.collectionId.equals("000")) {
                return (OwnCollection) next;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Collection does not override toString, so list entries print as default object strings.
        String str = "\nResum de Collections:\n" + "allCollections:" + this.collections.toString();
        if (this.selectedCollection != null) {
            return str + "selectedCollection:" + this.selectedCollection.toString();
        }
        return str + "selectedCollection: null";
    }
}
