/*
 * Robolectric tests for three piece rules. Neighbouring pieces join when close enough at the same
 * angle. In preview mode 2 a released piece snaps home only when it is unrotated and close. A
 * saved layout reads back the same. spread separates all nine single-piece groups so no pair joins
 * by accident, and sig turns a puzzle's groups and pieces into one string that two layouts can be
 * compared by.
 */
package app.puzzle.render.piece;

import static org.junit.Assert.*;

import android.content.Context;
import app.geometry.BoundingBox;
import app.puzzle.settings.SettingsManager;
import java.io.File;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules a release rests on: joining, snapping home in preview mode 2, the saved layout. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {
    final BoundingBox board = new BoundingBox(0, 0, 400, 400);

    /** Groups in order, each piece's cell, position, angle and edges. */
    public static String sig(Puzzle p) {
        // The order of groups and of pieces within them shapes the string, so a reload that
        // reorders either fails the comparison.
        String s = "";
        for (PieceCluster g : p.groups) {
            for (Piece q : g.pieces)
                s += q.gridX + "," + q.gridY + " " + q.centerX + "," + q.centerY + " " + q.angle + " " + q.tile.tileCol
                        + q.tile.tileHeight + q.tile.tileWidth + q.tile.tileRow + ";";
            s += "|";
        }
        return s;
    }

    /** 3x3, every piece far from the others. */
    Puzzle spread() {
        Puzzle p = new Puzzle(3, 3, board, false);
        // Each group's only piece is moved a further 150 units along x than the one before it,
        // with 500 added to all, which keeps neighbours far beyond joining distance.
        for (int i = 0; i < 9; i++) p.groups.get(i).pieces.get(0).move(i * 150 + 500, 0);
        return p;
    }

    @Test
    public void neighboursJoinWithin25UnitsAtTheSameAngle() {
        Puzzle p = spread();
        PieceCluster left = p.groups.get(0), right = p.groups.get(1), far = p.groups.get(2);
        Piece a = left.pieces.get(0), b = right.pieces.get(0), c = far.pieces.get(0);
        b.centerY = c.centerY = a.centerY;
        // Exactly 25 units past the joined offset does not join, so the limit is strictly below
        // 25.
        b.centerX = a.centerX + 66 + 25;
        assertFalse(left.tryMerge(right, p.ds));
        c.centerX = a.centerX + 66; // (2,0) is no neighbour of (0,0)
        assertFalse(left.tryMerge(far, p.ds));
        b.centerX = a.centerX + 66;
        b.angle = 90;
        // The gap is now zero, but the angles differ, so they still do not join.
        assertFalse(left.tryMerge(right, p.ds));
        a.angle = 90; // both turned clockwise: the right neighbour lies below
        b.centerX = a.centerX + 10;
        // The offset from the joined spot is (10, 20), about 22.4 units, which is under 25, so the
        // merge succeeds.
        b.centerY = a.centerY - 66 + 20;
        assertTrue(left.tryMerge(right, p.ds));
        assertEquals(2, left.pieces.size());
        // The merge pulls b exactly onto its joined place: same x, and 66 lower in y.
        assertEquals(a.centerX, b.centerX, 1e-3);
        assertEquals(a.centerY - 66, b.centerY, 1e-3);
    }

    @Test
    public void releaseSnapsUnrotatedPieceHomeOnlyInMode2Within10() {
        Puzzle p = spread();
        // After spread this piece is far away, so every snap below depends only on the values set
        // by hand.
        Piece q = p.lastGroup().pieces.get(0); // (2,2), home (266, 134)
        // The offset from home (266, 134) is (7, -7), about 9.9 units.
        q.centerX = 273; q.centerY = 127;
        // In mode 1 it does not snap, even though it is within 10.
        p.snapAndMerge(3, board, 1);
        assertEquals(273, q.centerX, 0);
        q.centerX = 274;
        // The offset (8, -7) is about 10.6 units, which is over 10, so even mode 2 leaves it
        // alone.
        p.snapAndMerge(3, board, 2);
        assertEquals(274, q.centerX, 0);
        q.centerX = 269; q.angle = 90;
        // The offset (3, -7) is about 7.6 units, but the 90 degree angle blocks the snap.
        p.snapAndMerge(3, board, 2);
        assertEquals(269, q.centerX, 0);
        q.angle = 0;
        // Unrotated and within 10 in mode 2, so both coordinates land on home.
        p.snapAndMerge(3, board, 2);
        assertEquals(266, q.centerX, 0);
        assertEquals(134, q.centerY, 0);
    }

    @Test
    public void layoutSavedToJigsawsAndReadBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        app.puzzle.data.Puzzle entry = SettingsManager.getInstance().catalog.findPuzzle("007_006");
        Puzzle p = spread();
        // Moving it back by 150 cancels the spread step and leaves it 9 units from where it joins
        // group 3's piece, so the merge below succeeds and removes it from the list.
        p.groups.get(4).pieces.get(0).move(-150 + 9, 0);
        assertTrue(p.groups.get(3).tryMerge(p.groups.remove(4), p.ds));
        // A rotated single group and an area height that is not the default check that both angle
        // and area height survive the round trip.
        p.groups.get(0).pieces.get(0).angle = 270;
        p.lastAreaHeight = 500;
        // The path is built from the jigsaws folder, the puzzle id and the level passed to save.
        File f = new File(ctx.getFilesDir(), "jigsaws/007_006_2.xml");
        p.save(ctx, 2999, entry, 2);
        assertFalse(f.exists()); // under 3 s nothing is written
        p.save(ctx, 3000, entry, 2);
        // A fresh 3x3 puzzle is filled only from the file, so every value that matches sig must
        // come from what was saved.
        Puzzle back = new Puzzle(3, 3);
        Puzzle.loadFromStream(new FileInputStream(f), back, 3, 3);
        assertEquals(sig(p), sig(back));
        assertEquals(500, back.lastAreaHeight, 0);
    }
}
