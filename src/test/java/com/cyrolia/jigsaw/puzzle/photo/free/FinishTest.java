/*
 * Drives InGameActivity under Robolectric through a puzzle's finish. startNearlySolved lays out a
 * 9-piece game one piece short of done, and joinLastPieceAndFinish drags that piece home with
 * synthetic touches and steps frames until the finish popup is posted. The tests then read the
 * popup, the saved level, the snapshot file and the share intent. frame owns Clock, so game time
 * moves exactly 300 ms per call. The controller, view and gl fields are set by the helpers and
 * used by every later call in the same test, so startGame or startNearlySolved must run first; two
 * tests skip the renderer and call onSolved directly.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.puzzle.data.PieceState;
import app.puzzle.render.piece.Piece;
import app.puzzle.render.piece.PieceCluster;
import app.puzzle.render.piece.Puzzle;
import app.puzzle.settings.PageView;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.UserPreferences;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.FakeGL;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;
import com.cyrolia.jigsaw.puzzle.photo.free.views.utils.popup.ParticleSystem;
import java.io.File;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The finish sequence, finish popup, snapshot and share, show-image toggle, review request. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    /**
     * Set by startGame; later used for pause/resume, isFinishing and finding popup views.
     */
    private ActivityController<InGameActivity> controller;
    private MySurfaceView view;
    /**
     * Set by startNearlySolved; a test may replace it with another FakeGL before finishing, and
     * frame always draws with whatever is stored here.
     */
    private GL10 gl;

    /** Starts puzzle 001_001 at level 0 (9 pieces) as the difficulty popup does. */
    private InGameActivity startGame() {
        SettingsManager.getInstance().selectPuzzleWithDifficulty(RuntimeEnvironment.getApplication(), "001_001", 0, false);
        controller = Robolectric.buildActivity(InGameActivity.class).setup();
        // The surface view is fetched so the test can call its renderer callbacks by hand with the
        // fake GL.
        view = controller.get().findViewById(R.id.glSurfaceId);
        return controller.get();
    }

    /** Runs the surface and the intro, puts 8 pieces in place (joined by the puzzle's own snapAndMerge), the 9th 150 to the right. */
    private void startNearlySolved(int textureUnits) {
        startGame();
        gl = FakeGL.create(textureUnits);
        view.onSurfaceCreated(gl, null);
        view.onSurfaceChanged(gl, 1080, 1920);
        // Steps up to 40 frames (12 s of game time) until gestureState reads 1; if it never does,
        // the later assertions fail instead of the loop hanging.
        for (int i = 0; i < 40 && view.game.gestureState != 1; i++) frame();
        Puzzle puzzle = view.game.puzzle;
        BoundingBox board = view.game.pageBounds;
        PieceCluster out = null;
        for (PieceCluster c : puzzle.groups) {
            Piece p = c.pieces.get(0);
            p.angle = 0;
            // Places pieces on a 66-unit grid around the board centre: gridX 0, 1, 2 give x
            // offsets -66, 0, +66, and y is flipped, so gridY 0 lands 66 above the centre and
            // gridY 2 lands 66 below it.
            p.centerX = board.getCenterX() + (p.gridX - 1) * 66;
            p.centerY = board.getCenterY() - (p.gridY - 1) * 66;
            if (p.gridX == 2 && p.gridY == 2) out = c;
        }
        // Only the (2,2) piece is shifted, to an x offset of 66 + 150 = 216, and it is also taken
        // out of groups before snapAndMerge, so the merge cannot join it whatever the distance.
        out.pieces.get(0).centerX += 150;
        puzzle.groups.remove(out);
        puzzle.snapAndMerge(3, board, view.game.layoutState.mode);
        // It is put back after merging, so groups holds the single merged cluster of 8 plus this
        // lone piece, which the assertion checks as 2.
        puzzle.groups.add(out);
        assertEquals(2, puzzle.groups.size());
    }

    /** One frame 300 ms of game time later (the test owns the clock, so a slow machine adds nothing). */
    private void frame() {
        Clock.elapsed += 300;
        Clock.lastTick = System.currentTimeMillis();
        view.onDrawFrame(gl);
    }

    private void touch(int action, float worldX, float worldY) {
        PageView g = view.game;
        // Maps world to the 1080x1920 screen given to onSurfaceChanged, flipping y: worldY equal
        // to viewRect.y maps to screen y 1920, and viewRect.y + height maps to 0.
        float x = (worldX - g.viewRect.x) * 1080 / g.viewRect.width;
        float y = 1920 - (worldY - g.viewRect.y) * 1920 / g.viewRect.height;
        // Down time and event time are both the current uptime; the trailing 0 is the meta state.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags the last piece home with touch events and runs frames through the finish sequence, then lets posted work run. */
    private View joinLastPieceAndFinish() {
        // lastGroup is the lone piece re-added by startNearlySolved, lying 150 to the right of its
        // slot.
        Piece p = view.game.puzzle.lastGroup().pieces.get(0);
        touch(MotionEvent.ACTION_DOWN, p.centerX, p.centerY);
        // Move and up both target 150 to the left, the piece's grid position, so the release
        // happens on its slot.
        touch(MotionEvent.ACTION_MOVE, p.centerX - 150, p.centerY);
        touch(MotionEvent.ACTION_UP, p.centerX - 150, p.centerY);
        frame();
        // One frame after the release must leave gestureState at 7; the loop below then waits at
        // most 40 frames for 10.
        assertEquals(7, view.game.gestureState);
        for (int i = 0; i < 40 && view.game.gestureState != 10; i++) frame();
        assertEquals(10, view.game.gestureState);
        // Two more frames, then an idle of the main looper, let the renderer's posted UI work run,
        // so the popup exists before it is looked up.
        frame();
        frame();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().findViewById(R.id.popupFinishView);
    }

    @Test
    public void joiningLastPieceShowsFinishPopupAndOkEndsGame() {
        startNearlySolved(4);
        // 3,720,000 ms is 3720 s, which reads 01:02:00; the expected text is built from
        // Clock.elapsed after finishing because the finish frames add more time.
        Clock.elapsed = 3_720_000;
        View popup = joinLastPieceAndFinish();
        // Formatted as hours s/3600, minutes s%3600/60 and seconds s%60, each padded to two
        // digits.
        long s = Clock.elapsed / 1000;
        assertEquals(String.format("%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60),
                ((TextView) popup.findViewById(R.id.timeValueLabel)).getText().toString());
        assertEquals("9", ((TextView) popup.findViewById(R.id.piecesValueLabel)).getText().toString());
        popup.findViewById(R.id.yesButton).performClick();
        // OK on the finish popup ends the activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void finishSavesLevelOncePaused_writesSnapshotWithoutShadedPieces_andShares() {
        SettingsManager.getInstance().preferences.permissionsWriteConceded = true;
        // The stored solved count is read before finishing, so the end can check that it rose by
        // exactly one.
        int solved = SettingsManager.getInstance().preferences.puzzlesSolved;
        startNearlySolved(2); // no 3D units: the off-screen render must not touch the 3D textures
        View popup = joinLastPieceAndFinish();
        // Game time at the moment of solving; the saved lastPlacement must equal it even though
        // the 15 frames below add 4500 ms.
        int solvedAt = (int) Clock.elapsed;
        controller.pause().resume(); // solved, then paused and resumed: no second finish
        for (int i = 0; i < 15; i++) frame();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, view.game.gestureState);
        ViewGroup root = (ViewGroup) popup.getParent();
        int popups = 0;
        // Counts every child carrying the popup's id, so a second finish run after the resume
        // would show up as 2.
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).getId() == R.id.popupFinishView) popups++;
        assertEquals(1, popups);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // A non-empty file shows that the off-screen render and the JPEG write completed with only
        // 2 texture units.
        assertTrue(new File(files, "snapshot.jpg").length() > 0);
        assertTrue(new File(files, "jigsaws/001_001_0.xml").exists());

        View share = popup.findViewById(R.id.shareButton);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Share goes through a chooser wrapping ACTION_SEND, and its stream is a content URI under
        // the app's provider authority, not a file path.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.cyrolia.jigsaw.puzzle.photo.free.provider/files/snapshot.jpg"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(controller.get().getString(R.string.share_message)));

        popup.findViewById(R.id.yesButton).performClick();
        controller.pause(); // the second pause of the solved game counts it no more
        PieceState level = SettingsManager.getInstance().getSelectedPuzzle(controller.get()).pieceStates[0];
        // Level 0's state sits at index 0 of pieceStates.
        assertEquals(100, level.score);
        assertEquals(100, level.hints); // best progress: the library shows the level as completed
        assertEquals(solvedAt, level.lastPlacement); // best time: the first pause's
        assertEquals(solved + 1, SettingsManager.getInstance().preferences.puzzlesSolved);
    }

    @Test
    public void incompleteSnapshotFramebufferGivesDrawingBackToTheScreen() {
        SettingsManager.getInstance().preferences.permissionsWriteConceded = true;
        startNearlySolved(4);
        int[] bound = new int[1];
        // Swaps in, after setup, a GL whose framebuffer status reports unsupported; bound[0] holds
        // the last framebuffer bound, which must be 0, the default framebuffer, once the snapshot
        // gives up.
        gl = FakeGL.create(4, GLES11Ext.GL_FRAMEBUFFER_UNSUPPORTED_OES, bound);
        joinLastPieceAndFinish();
        assertEquals(0, bound[0]);
    }

    @Test
    public void withoutSnapshotShareIsGone_showImageHidesAndTapRestores() {
        // Removes any snapshot left by an earlier test, so the popup starts without one and share
        // is hidden.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "snapshot.jpg").delete();
        SettingsManager.getInstance().preferences.highDensity = true; // keeps the particles view
        // Calls onSolved directly with 65,000 ms, bypassing the renderer; the popup is found right
        // afterwards without idling.
        startGame().surfaceView.gameListener.onSolved(65_000);
        View popup = controller.get().findViewById(R.id.popupFinishView);
        View showImage = popup.findViewById(R.id.showImageButton);
        // Show-image starts disabled and is only enabled after the popup animations have run.
        assertFalse(showImage.isEnabled());
        assertEquals(View.GONE, popup.findViewById(R.id.shareButton).getVisibility());
        shadowOf(Looper.getMainLooper()).idle(); // runs the rays and stars animations
        // A software draw of the whole window into a 320x470 bitmap runs the views' drawing, after
        // which the particle burst flag is checked.
        popup.getRootView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        assertTrue(((ParticleSystem) popup.findViewById(R.id.viewParticlesId)).burst);
        assertEquals(1f, popup.findViewById(R.id.star2Image).getAlpha(), 0f);
        assertTrue(showImage.isEnabled());
        assertEquals(1f, showImage.getAlpha(), 0f);

        // Show-image makes text and buttons INVISIBLE, so they keep their layout space; a tap on
        // the popup brings them back, and share stays GONE both ways without a snapshot.
        showImage.performClick();
        View time = popup.findViewById(R.id.timeValueLabel);
        View yes = popup.findViewById(R.id.yesButton);
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertEquals(View.INVISIBLE, yes.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.shareButton).getVisibility());
        popup.performClick();
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.VISIBLE, yes.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.shareButton).getVisibility());
    }

    @Test
    public void reviewIsAskedOnlyWhenSolvedCountEndsInFour() {
        UserPreferences prefs = SettingsManager.getInstance().preferences;
        // With 15 stored solves, onSolved must not request a review.
        prefs.puzzlesSolved = 15;
        InGameActivity activity = startGame();
        activity.surfaceView.gameListener.onSolved(5_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reviewRequested());
        // With 14, the same call must log a review request.
        prefs.puzzlesSolved = 14;
        activity.surfaceView.gameListener.onSolved(5_000);
        shadowOf(Looper.getMainLooper()).idle(); // no store answers: the failed flow is only recorded
        assertTrue(reviewRequested());
        // The review flow fails with no store to answer, but the game stays open.
        assertFalse(activity.isFinishing());
    }

    private static boolean reviewRequested() {
        // The request is detected only through Robolectric's captured log lines tagged PlayCore
        // whose message mentions requestInAppReview.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) if (item.msg.contains("requestInAppReview")) return true;
        return false;
    }
}
