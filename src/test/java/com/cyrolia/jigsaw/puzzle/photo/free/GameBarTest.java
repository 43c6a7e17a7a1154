/*
 * Drives InGameActivity for puzzle 007_005 under Robolectric to check the in-game options bar, the
 * options popup and the zoom hint. start selects a level and resets previewMode and zoomInformed
 * before building the activity. play then runs the shared fake GL renderer through the opening
 * animation, so touches and frames act on a playable board. frame sets Clock.elapsed to an
 * absolute value, and idle advances the main looper by 2 s so delayed animations and view removals
 * complete. OptionsPopup.busy is static and outlives any activity, so it is reset after every
 * test.
 */
package com.cyrolia.jigsaw.puzzle.photo.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.collection.adapter.ColorPickerAdapter;
import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.graphics.ControlPanel;
import app.puzzle.render.piece.Piece;
import app.puzzle.render.piece.PieceCluster;
import app.puzzle.settings.PageView;
import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.UserPreferences;
import app.puzzle.ui.dialog.OptionsPopup;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.FakeGL;
import com.cyrolia.jigsaw.puzzle.photo.free.opengl.MySurfaceView;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The in-game bar, the options popup and the zoom hint. */
@RunWith(RobolectricTestRunner.class)
public class GameBarTest {
    /**
     * One fake GL with 4 texture units, shared by every test and passed to each renderer callback.
     */
    private static final GL10 GL = FakeGL.create(4);

    @After
    public void closeOptions() {
        OptionsPopup.busy = false; // static: a failing test must not block later popups
    }

    @Test
    public void barShowsTogglesEdgesCyclesPreviewAppliesOptionsAndExits() {
        InGameActivity a = start(0).get();
        // zoomButton stays null at level 0; the zoom tests use level 1 to get the hint.
        assertNull(a.zoomButton); // level 0 never shows the zoom hint
        PageView game = play(a);
        ControlPanel panel = game.layoutState;
        UserPreferences prefs = SettingsManager.getInstance().preferences;
        ViewGroup root = a.findViewById(R.id.gameMainView);
        View bar = a.findViewById(R.id.barraOpcionsConstraintLayout);

        a.findViewById(R.id.MainButtonId).performClick();
        idle();
        assertBar(a, true);

        View edges = a.findViewById(R.id.shapeButton);
        edges.performClick();
        // Each click flips edgeStyle between 1 and 2 and swaps the button background to the
        // matching drawable.
        assertEquals(2, panel.edgeStyle);
        assertEquals(R.drawable.button_game_edges2, shadowOf(edges.getBackground()).getCreatedFromResId());
        edges.performClick();
        assertEquals(1, panel.edgeStyle);
        assertEquals(R.drawable.button_game_edges1, shadowOf(edges.getBackground()).getCreatedFromResId());

        View preview = a.findViewById(R.id.previewButton);
        // Each row is {panel.mode, stored previewMode, guide alpha} after one click; start set
        // previewMode 0, so three clicks go through modes 2, 3 and then 1, with alpha 1, 1 and 0.
        int[][] modeStoredGuide = {{2, 1, 1}, {3, 1, 1}, {1, 0, 0}}; // guide faded in, kept, out
        for (int[] m : modeStoredGuide) {
            preview.performClick();
            // A frame 2000 ms later lets the guide's fade finish before alpha is read.
            frame(a.surfaceView, Clock.elapsed + 2000);
            assertEquals(m[0], panel.mode);
            assertEquals(m[1], prefs.previewMode);
            assertEquals(m[2], game.renderPasses.alpha, 0f);
        }

        int children = root.getChildCount();
        View options = a.findViewById(R.id.optionsButton);
        options.performClick();
        // The second click must add nothing; the first adds two views, and the popup is the later
        // of the two.
        options.performClick(); // one popup at a time
        assertEquals(children + 2, root.getChildCount());
        View popup = root.getChildAt(children + 1);
        idle();
        RecyclerView colours = popup.findViewById(R.id.colorsCollection);
        ColorPickerAdapter adapter = (ColorPickerAdapter) colours.getAdapter();
        assertEquals(adapter.findColorIndex(prefs.backgroundTheme), adapter.selectedIndex);
        // Picks index 3 when 2 is already selected and 2 otherwise, so the click always changes
        // the colour.
        int pick = adapter.selectedIndex == 2 ? 3 : 2;
        colours.findViewHolderForAdapterPosition(pick).itemView.performClick();
        idle();
        assertEquals(pick, adapter.selectedIndex);
        assertEquals(R.drawable.color_selected, shadowOf(
                colours.findViewHolderForAdapterPosition(pick).itemView.getBackground()).getCreatedFromResId());
        boolean flash = prefs.flashJoining, block = prefs.blockPieces;
        popup.findViewById(R.id.flashButton).performClick();
        popup.findViewById(R.id.bloqButton).performClick();
        assertEquals(!flash, prefs.flashJoining);
        assertEquals(!block, prefs.blockPieces);
        // Options are written to prefs at once but reach the game only on OK.
        assertNotEquals(prefs.flashJoining, game.flashJoining); // not applied before OK
        // smoothScroll is set opposite to prefs.drawShadows, so the copy made on OK shows up as a
        // change.
        game.smoothScroll = !prefs.drawShadows;

        popup.findViewById(R.id.yesButton).performClick();
        assertEquals(prefs.flashJoining, game.flashJoining);
        assertEquals(prefs.drawShadows, game.smoothScroll);
        assertEquals(pick, adapter.findColorIndex(game.backgroundColor));
        // The very object in backgroundColor is expected in quadBuffers.shape too.
        assertSame(game.backgroundColor, game.quadBuffers.shape);
        assertFalse(OptionsPopup.busy);
        idle();
        // After an idle, the two views the popup added are gone again.
        assertEquals(children, root.getChildCount());

        bar.findViewById(R.id.yesButton).performClick();
        idle();
        // The bar's own yes button ends the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsPopupLeftOpenByAClosedGameDoesNotBlockTheNext() {
        // Leaves an options popup open and destroys its activity, so the static busy flag is left
        // as that popup set it.
        ActivityController<InGameActivity> closed = start(0);
        closed.get().findViewById(R.id.optionsButton).performClick();
        closed.pause().stop().destroy();
        InGameActivity a = start(0).get();
        ViewGroup root = a.findViewById(R.id.gameMainView);
        int children = root.getChildCount();
        a.findViewById(R.id.optionsButton).performClick();
        // The new game must still open its popup, adding the usual two views.
        assertEquals(children + 2, root.getChildCount());
    }

    @Test
    public void boardTouchWithBarOpenOnlyClosesItAndEdgeModeGrabsEdgePiecesOnly() {
        InGameActivity a = start(0).get();
        PageView game = play(a);
        MySurfaceView view = a.surfaceView;
        // The lone inner piece at the centre of the view, every other piece well away from it.
        PieceCluster inner = null;
        for (PieceCluster c : game.puzzle.groups) {
            if (c.pieces.get(0).code == 1) inner = c;
        }
        float x = game.viewRect.getCenterX(), y = game.viewRect.getCenterY();
        for (PieceCluster c : game.puzzle.groups) {
            for (Piece p : c.pieces) {
                // The inner cluster goes to the view centre and every other piece 500 to the
                // right, so only the inner piece lies under the touch point.
                p.centerX = c == inner ? x : x + 500;
                p.centerY = y;
            }
        }

        a.findViewById(R.id.MainButtonId).performClick();
        idle();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // With the bar open, the first touch only closes it; gestureState 3, which a grab sets
        // further down, must not appear.
        assertNotEquals(3, game.gestureState);
        idle();
        assertBar(a, false);
        touch(view, MotionEvent.ACTION_UP, x, y);

        // One click sets edgeStyle 2, as the first test shows, and the inner piece must not be
        // picked.
        a.findViewById(R.id.shapeButton).performClick(); // edge pieces only
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        assertNotEquals(3, game.gestureState);
        touch(view, MotionEvent.ACTION_UP, x, y);

        a.findViewById(R.id.shapeButton).performClick(); // all pieces
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Back at edgeStyle 1 the same touch grabs, and the grabbed cluster moves to the end of
        // groups.
        assertEquals(3, game.gestureState);
        assertSame(inner, game.puzzle.lastGroup());
    }

    @Test
    public void zoomHintTapShowsMessageWhoseOkRemovesTheHint() {
        InGameActivity a = start(1).get();
        ViewGroup root = a.findViewById(R.id.gameMainView);
        View hint = a.zoomButton;
        // At level 1 with zoomInformed false, the hint appears with an animation attached.
        assertNotNull(hint.getAnimation()); // pulsing
        hint.performClick();
        // The message popup is the last child added to the game root.
        View popup = root.getChildAt(root.getChildCount() - 1);
        TextView message = popup.findViewById(R.id.messageLabel2);
        assertEquals(a.getString(R.string.zoomMessage), message.getText().toString());
        popup.findViewById(R.id.yesButton).performClick();
        assertNull(a.zoomButton);
        // OK detaches the hint view from its parent and clears the field.
        assertNull(hint.getParent());
    }

    @Test
    public void firstPinchRemovesTheHintForGood() {
        ActivityController<InGameActivity> game = start(1);
        InGameActivity a = game.get();
        View hint = a.zoomButton;
        MySurfaceView view = a.surfaceView;
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 200));
        // A second pointer goes down 20 to the right of the first; the action carries pointer
        // index 1 in its index bits.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 170, 200));
        // Fourteen moves spread the pointers from 40 to 300 apart in steps of 20, a pinch
        // outwards.
        for (int d = 40; d <= 300; d += 20) {
            view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 200, 150 + d, 200));
        }
        idle();
        assertNull(hint.getParent());
        assertTrue(SettingsManager.getInstance().preferences.zoomInformed);

        // zoomInformed has to survive a pause that saves and a reload, and an activity built
        // without start has no hint view.
        game.pause(); // saves the settings
        SettingsManager.getInstance().load(a);
        assertTrue(SettingsManager.getInstance().preferences.zoomInformed);
        InGameActivity next = Robolectric.buildActivity(InGameActivity.class).setup().get();
        assertNull(next.findViewById(R.id.ZoomButtonId));
    }

    private static ActivityController<InGameActivity> start(int level) {
        SettingsManager settings = SettingsManager.getInstance();
        // previewMode and zoomInformed are reset after selecting, so each test starts with the
        // guide off and the zoom hint due.
        settings.selectPuzzleWithDifficulty(RuntimeEnvironment.getApplication(), "007_005", level, true);
        settings.preferences.previewMode = 0;
        settings.preferences.zoomInformed = false;
        return Robolectric.buildActivity(InGameActivity.class).setup();
    }

    /** Drives the renderer by hand through the opening animation. */
    private static PageView play(InGameActivity a) {
        MySurfaceView view = a.surfaceView;
        view.onSurfaceCreated(GL, null);
        // The surface is sized to the view's laid-out size, which the touch helper's ScreenMetrics
        // mapping relies on.
        view.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
        // Frames at 1000 and 5000 ms must finish the intro; the assertion fails otherwise.
        frame(view, 1000);
        frame(view, 5000);
        assertEquals(1, view.game.gestureState);
        return view.game;
    }

    private static void frame(MySurfaceView view, long clock) {
        // Sets absolute game time, so callers that want time to pass add to Clock.elapsed
        // themselves.
        Clock.elapsed = clock;
        view.onDrawFrame(GL);
    }

    /** A finger at the board point (x, y), then one frame. */
    private static void touch(MySurfaceView view, int action, float x, float y) {
        BoundingBox cam = view.game.viewRect;
        // World to screen via ScreenMetrics, flipping y: a board point at cam.y maps to the screen
        // height, and cam.y + cam.height maps to 0.
        float sx = (x - cam.x) * ScreenMetrics.width / cam.width;
        float sy = ScreenMetrics.height - (y - cam.y) * ScreenMetrics.height / cam.height;
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, sx, sy, 0));
        // A 16 ms frame lets the renderer react to the event before the caller checks state.
        frame(view, Clock.elapsed + 16);
    }

    /**
     * Builds one pointer per (x, y) pair, with pointer ids 0 to n-1, so two pairs give a
     * two-finger event.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[n];
        PointerCoords[] at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // After the pointers come metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Open: pinned to the top with the main button faded out; closed: above the screen. */
    private static void assertBar(InGameActivity a, boolean open) {
        View bar = a.findViewById(R.id.barraOpcionsConstraintLayout);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bar.getLayoutParams();
        // Open pins the bar's top to the parent's top; closed pins its bottom to the parent's top,
        // which puts it above the screen.
        assertEquals(open ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET, lp.topToTop);
        assertEquals(open ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID, lp.bottomToTop);
        assertEquals(open ? 0f : 1f, a.findViewById(R.id.MainButtonId).getAlpha(), 0f);
        assertEquals(open, a.surfaceView.game.layoutState.optionsVisible);
    }

    private static void idle() {
        // idleFor moves the looper clock on by 2 s, so delayed posts run too, not only those
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
