/*
 * Runs InGameActivity under Robolectric and plays a puzzle by calling MySurfaceView's GL and touch
 * callbacks directly. start builds the activity and hands the view a FakeGL surface. frame
 * advances game time by moving Clock.lastTick back before each onDrawFrame. touch maps board
 * coordinates to screen pixels through the current camera. SettingsManager and Clock are static,
 * so every step shares and changes them, and each touch is followed by a 16 ms frame so the event
 * is consumed before the next assertion.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.opengl;

import static android.view.MotionEvent.*;
import static app.puzzle.render.piece.PuzzleRulesTest.sig;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.puzzle.render.piece.Piece;
import app.puzzle.render.piece.PieceCluster;
import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import com.cyrolia.jigsaw.puzzle.photo.free.InGameActivity;
import com.cyrolia.jigsaw.puzzle.photo.free.R;
import java.io.File;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Playing 007_006 through MySurfaceView, driven as its GL host and touch input would. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * This singleton is shared with the activity, so preferences are set on it before start.
     */
    final SettingsManager s = SettingsManager.getInstance();
    final GL10 gl = FakeGL.create(4);
    ActivityController<InGameActivity> ctl;
    MySurfaceView v;
    /**
     * Event clock for the MotionEvents; each touch moves it 50 ms on, and tap adds 150 ms more.
     */
    long when = SystemClock.uptimeMillis();

    void start(int level, boolean newGame) {
        s.selectPuzzleWithDifficulty(RuntimeEnvironment.getApplication(), "007_006", level, newGame);
        // setup takes the activity through create, start and resume, so the surface view is laid
        // out and has a size.
        ctl = Robolectric.buildActivity(InGameActivity.class).setup();
        v = ctl.get().findViewById(R.id.glSurfaceId);
        // The test stands in for the GL host: it calls created and then changed with the view's
        // laid-out size, before any frame is drawn.
        v.onSurfaceCreated(gl, null);
        v.onSurfaceChanged(gl, v.getWidth(), v.getHeight());
    }

    /** A new game (preview: mode 2), run past the opening animation. */
    void newGame(int level, boolean rotation, boolean preview) {
        s.preferences.previewMode = preview ? 1 : 0;
        s.preferences.flashJoining = s.preferences.blockPieces = true;
        s.preferences.initialArea = 1; // start view: the board's fitting width
        s.catalog.findPuzzle("007_006").setCompleted(rotation, level);
        start(level, true);
        // 25 frames of 100 ms give 2.5 s of game time; by then the opening animation must be over
        // and gestureState idle at 1.
        for (int i = 0; i < 25; i++) frame(100);
        assertEquals(1, v.game.gestureState);
    }

    void frame(long ms) {
        Clock.lastTick -= ms; // ms of game time since the last frame
        v.onDrawFrame(gl);
    }

    /** A touch at a board point, then a frame. */
    void touch(int action, float x, float y) {
        BoundingBox c = v.game.viewRect;
        int w = ScreenMetrics.width, h = ScreenMetrics.height;
        // Board y grows upward and screen y downward, so y is flipped; the camera's corner (c.x,
        // c.y) maps to pixel (0, h), and (c.x + c.width, c.y + c.height) maps to (w, 0).
        v.onTouchEvent(obtain(when += 50, when, action, (x - c.x) * w / c.width, h - (y - c.y) * h / c.height, 0));
        frame(16);
    }

    void drag(Piece a, float x, float y) {
        touch(ACTION_DOWN, a.centerX, a.centerY);
        // The middle move goes halfway in x but straight to the target y, which gives the gesture
        // a point between press and drop.
        touch(ACTION_MOVE, (a.centerX + x) / 2, y);
        touch(ACTION_MOVE, x, y);
        touch(ACTION_UP, x, y);
    }

    void tap(float x, float y) {
        when += 150; // a second tap within 300 ms is a double tap
        // For two taps in a row from a clock T, the downs fall at T+200 and T+450, 250 ms apart
        // and inside the window.
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
    }

    /**
     * In a fresh game each group is one piece, so this finds a piece one grid step from a, or null
     * when there is none.
     */
    Piece neighbour(Piece a) {
        for (PieceCluster g : v.game.puzzle.groups)
            if (Math.abs(g.pieces.get(0).gridX - a.gridX) + Math.abs(g.pieces.get(0).gridY - a.gridY) == 1) return g.pieces.get(0);
        return null;
    }

    @Test
    public void dragOntoNeighbourJoinsAndPauseResumeKeepsGroupsAndTime() {
        newGame(0, false, false);
        List<PieceCluster> groups = v.game.puzzle.groups;
        assertEquals(9, groups.size());
        for (PieceCluster g : groups) assertFalse(v.game.previewRect.contains(g.getCenterX(), g.getCenterY()));
        assertEquals(v.game.clampedRect, v.game.viewRect); // the camera eased to its start view
        assertTrue(v.game.viewRect.width >= 3 * 66); // the board is laid out for a portrait screen

        Piece a = v.game.puzzle.lastGroup().pieces.get(0), b = neighbour(a);
        // The offset a must keep from b once joined, at 66 board units per cell; grid y grows
        // downward and board y upward, so dy takes b minus a. For example, a one column right of b
        // gives dx = 66.
        float dx = (a.gridX - b.gridX) * 66, dy = (b.gridY - a.gridY) * 66;
        // The drop misses the exact spot by (7, -5), so the join has to snap a into place.
        drag(a, b.centerX + dx + 7, b.centerY + dy - 5);
        assertTrue(groups.size() <= 8); // another neighbour may lie in place by chance
        PieceCluster joined = v.game.puzzle.lastGroup();
        assertTrue(joined.pieces.contains(a) && joined.pieces.contains(b));
        assertEquals(b.centerX + dx, a.centerX, 1e-3);
        assertEquals(b.centerY + dy, a.centerY, 1e-3);
        frame(100);
        assertTrue(joined.alpha > 0); // join flash

        frame(3000);
        long time = Clock.elapsed;
        String layout = sig(v.game.puzzle);
        ctl.pause();
        app.puzzle.data.Puzzle entry = s.catalog.selectedPuzzle;
        // getMoves(0) holds level 0's elapsed game time once the pause has saved it.
        assertEquals(time, entry.getMoves(0));
        // This is an integer percent: with 8 groups left, one join of 8 gives 100 / 8 = 12.
        assertEquals((9 - groups.size()) * 100 / 8, entry.getScore(0)); // joins made of 8
        assertEquals(entry.getScore(0), entry.getHints(0)); // best progress
        assertTrue(new File(v.getContext().getFilesDir(), "jigsaws/007_006_0.xml").exists());
        Clock.lastTick -= 3600_000; // an hour away
        ctl.resume();
        // A zero-length frame lets the game read the clock after resume; the hour away must not be
        // added to elapsed.
        frame(0);
        assertTrue(Clock.elapsed - time < 1000);

        s.load(v.getContext()); // the app starts again; the library resumes the game
        // newGame false resumes the saved game, so gestureState is idle at once, without any
        // opening frames.
        start(0, false);
        assertEquals(1, v.game.gestureState);
        assertEquals(time, Clock.elapsed);
        assertEquals(layout, sig(v.game.puzzle));
    }

    @Test
    public void solvedPuzzleStoresBestTimeOnPause() {
        newGame(0, false, false);
        // The loop below puts every other group's pieces into the first without moving them on the
        // board, leaving one group, which counts as solved.
        List<PieceCluster> groups = v.game.puzzle.groups;
        while (groups.size() > 1) groups.get(0).pieces.addAll(groups.remove(1).pieces);
        int solved = s.preferences.puzzlesSolved;
        v.onPause();
        app.puzzle.data.Puzzle entry = s.catalog.selectedPuzzle;
        assertEquals(100, entry.getScore(0));
        assertEquals(100, entry.getHints(0));
        assertEquals(Clock.elapsed, entry.getLastPlacement(0)); // best time
        assertEquals(solved + 1, s.preferences.puzzlesSolved);
    }

    @Test
    public void placedGroupGoesUnderAndIsNotGrabbedInMode2() {
        newGame(0, false, true);
        PieceCluster top = v.game.puzzle.lastGroup();
        Piece a = top.pieces.get(0);
        BoundingBox board = v.game.pageBounds;
        // The 3x3 board's middle cell (1, 1) sits at its centre, so a piece at grid (0, 2) goes 66
        // left of and 66 below the centre.
        float x = board.getCenterX() + (a.gridX - 1) * 66, y = board.getCenterY() + (1 - a.gridY) * 66;
        // The drop lands 6 off on each axis, close enough to snap.
        drag(a, x + 6, y - 6);
        assertEquals(x, a.centerX, 0); // snapped home
        assertSame(top, v.game.puzzle.groups.get(0)); // under the others
        touch(ACTION_DOWN, x, y);
        assertEquals(5, v.game.gestureState); // the board scrolls instead
    }

    @Test
    public void tapTurnsTheGroupAQuarterWhenRotationIsOn() {
        newGame(0, true, false);
        Piece a = v.game.puzzle.lastGroup().pieces.get(0), b = neighbour(a);
        // k is a's next quarter turn, 0 to 3, and c and sn are the cosine and sine of k*90; for a
        // at 270, k = 0, c = 1 and sn = 0.
        int k = ((int) a.angle / 90 + 1) % 4, c = new int[]{1, 0, -1, 0}[k], sn = new int[]{0, 1, 0, -1}[k];
        float x = (a.gridX - b.gridX) * 66, y = (b.gridY - a.gridY) * 66;
        b.angle = k * 90; // where b fits once a has turned
        // b sits at a's resting offset turned by k quarters, so it fits only once the tap has
        // turned a; for k = 0 this is just a minus (x, y).
        b.centerX = a.centerX - (x * c + y * sn);
        b.centerY = a.centerY - (y * c - x * sn);
        tap(a.centerX, a.centerY);
        assertEquals(4, v.game.gestureState);
        when += 300; // no double tap
        touch(ACTION_DOWN, a.centerX, a.centerY); // during the turn: kept for after it
        // 250 ms finishes the turn, which joins b and returns to idle; the kept press is then
        // applied on the next frame.
        frame(250);
        assertEquals(1, v.game.gestureState);
        assertEquals(k * 90, a.angle, 0);
        assertTrue(v.game.puzzle.lastGroup().pieces.contains(b)); // joined after the turn
        frame(16);
        assertEquals(3, v.game.gestureState); // the finger's press grabs the group

        v.completed = false; // rotation off
        touch(ACTION_UP, a.centerX, a.centerY);
        // The clock moves past the 300 ms double-tap window, so the next tap counts as a single
        // tap.
        when += 500;
        tap(a.centerX, a.centerY);
        frame(250);
        assertEquals(k * 90, a.angle, 0);
    }

    @Test
    public void doubleTapZoomsAndScrollStaysWithinTheBoard() {
        newGame(2, false, false);
        assertEquals(64, v.game.puzzle.groups.size()); // 8x8, as the level's label says
        BoundingBox cam = v.game.viewRect, board = v.game.pageBounds;
        float x = board.getCenterX(), y = board.getCenterY(); // the picture area starts empty
        // The asserts read cam and board as captured above, so they rely on the game updating
        // those objects in place.
        for (int i = 0; i < 3; i++) {
            tap(x, y);
            tap(x, y);
            for (int k = 0; k < 20; k++) frame(16); // the 300 ms zoom ends on target at 60 fps
            BoundingBox to = i == 1 ? v.game.fitRect : v.game.fullRect; // in, out, in
            assertEquals(to.x, cam.x, .01);
            assertEquals(to.width, cam.width, .01);
        }
        touch(ACTION_DOWN, x, y);
        // The finger travels 5000 units left and up, far past the board, so the camera must clamp
        // at the right edge and at y = 0.
        touch(ACTION_MOVE, x - 5000, y + 5000);
        frame(500);
        assertEquals(board.right() - cam.width, cam.x, 1e-3);
        assertEquals(0, cam.y, 0);
        assertEquals(1, v.game.scrollBars.alpha, 0);
        touch(ACTION_MOVE, x + 5000, y - 5000);
        assertEquals(0, cam.x, 0);
        assertEquals(board.bottom() - cam.height, cam.y, 1e-3);
        touch(ACTION_UP, x, y);
        frame(500);
        assertEquals(0, v.game.scrollBars.alpha, 0);
    }
}
