/*
 * Hosts the jigsaw game on an OpenGL ES 1.x surface and is also its own renderer. Touch input
 * arrives on the UI thread: pinches and taps are recognised there, and raw down, move and up
 * events are appended under a shared lock to one of two lists in game.drawQueues. Each onDrawFrame
 * swaps the lists and replays the events against game.gestureState, which drives grabbing,
 * dragging, rotating and camera scrolling. The frame then advances the shared Clock, steps
 * cluster, scroll bar, overlay and camera animations, runs the finish sequence and draws.
 * onSurfaceCreated builds the puzzle and queues its textures, onSurfaceChanged lays the board out
 * for the real size, and onPause writes progress back to the puzzle entry.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.anim.Easing;
import app.puzzle.data.PieceState;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.listeners.TimerListener;
import app.puzzle.render.FileTexture;
import app.puzzle.render.RefreshTask;
import app.puzzle.render.ResourceTexture;
import app.puzzle.render.TextureLoadTask;
import app.puzzle.render.TextureSource;
import app.puzzle.render.TextureState;
import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.geometry.GridSpec;
import app.graphics.FrameMeshBuffers;
import app.graphics.ControlPanel;
import app.graphics.QuadRenderer;
import app.graphics.TimedFader;
import app.puzzle.render.piece.Piece;
import app.puzzle.render.piece.PieceCluster;
import app.puzzle.render.piece.Puzzle;
import app.puzzle.settings.PageView;
import app.puzzle.settings.PuzzleCatalog;
import app.puzzle.settings.ScreenMetrics;
import app.puzzle.settings.SettingsManager;
import app.puzzle.settings.UserPreferences;
import app.util.TouchActionCodes;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyrolia.jigsaw.puzzle.photo.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Acts as both view and renderer, so UI-thread callbacks (touch, onPause, onResume) and GL-thread
 * callbacks (onSurfaceCreated, onSurfaceChanged, onDrawFrame) share the game object, the static
 * Clock and ScreenMetrics, and the two touch queues.
 */
public class MySurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
	
	/**
	 * Assigned from outside this class. The touch handlers return early while it is null, but the
	 * GL callbacks, onPause and onResume dereference it directly, so it must be set before the
	 * surface is created.
	 */
	public PageView game; // the main game graphics & interface layer
	/**
	 * Read from the saved entry in onSurfaceCreated. When true, taps on the completed puzzle play
	 * the highlight effect instead of being left unhandled.
	 */
	public boolean completed = false; // whether this puzzle is finished
	/**
	 * onSurfaceCreated calls its onTick at the end, and onSurfaceChanged calls its onFinished each
	 * time the surface size is set.
	 */
	public TimerListener gameListener = null;
	/**
	 * Set by onPause and cleared by onResume and onSurfaceCreated. While set, onTouchEvent
	 * consumes every event without queuing it.
	 */
	public boolean paused = false; // is the game paused (screen turned off or app moved to background)?
	public final ScaleGestureDetector scaleDetector;
	public final GestureDetector gestureDetector;
	/**
	 * Its pending list is filled on the setup path and drained into loaded by onDrawFrame, because
	 * glGenTextures needs the GL thread's current context.
	 */
	public final TextureState textures = new TextureState(); // loads game textures

	// Constructor for when the view is created by XML layout
	public MySurfaceView(Context context, AttributeSet attrs) {
		// The attribute set is not passed to the base class, so XML attributes are not applied to
		// this view.
		super(context);

		// Asks for a 24-bit colour config without alpha, depth or stencil. If that setup throws,
		// it falls back to 16-bit RGB 565 and reports the exception.
		try {
			this.setEGLConfigChooser(8, 8, 8, 0, 0, 0);
			getHolder().setFormat(PixelFormat.RGB_888);
		} catch (Exception e) {
			this.setEGLConfigChooser(5, 6, 5, 0, 0, 0);
			getHolder().setFormat(PixelFormat.RGB_565);
			FirebaseCrashlytics.getInstance().recordException(e);
		}

		// GLSurfaceView requires the config chooser to be set before setRenderer, which starts the
		// GL thread.
		this.setRenderer(this);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// The EGL context, and with it the uploaded textures, may be kept over a pause, so
		// onSurfaceCreated does not necessarily run again after a resume.
		this.setPreserveEGLContextOnPause(true);
		this.setId(R.id.glSurfaceId);
		// Frames are drawn continuously, so onDrawFrame runs every frame whatever result it
		// computes.
		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Disable quick scale (double-tap and drag)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			scaleDetector.setQuickScaleEnabled(false);
		}
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Runs on the UI thread. Each event goes to the scale detector first. While a pinch is in
	 * progress the event is left to the base class and nothing is queued; otherwise the gesture
	 * detector sees it, and down, move and up are queued for the GL thread.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (game == null)
			return false;
		if (!paused) {
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress()) {
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					float x = event.getX();
					// The projection puts the GL origin at the bottom-left, so y is flipped
					// against the view's top-left origin. For example, with a height of 1920 a
					// touch at y 100 becomes 1820.
					float y = ScreenMetrics.height - event.getY();
					// Each queued event carries both the screen point and the board point, the
					// latter mapped through the camera as it is at the moment of the touch.
					GridSpec down = new GridSpec(2, 1, x, y, game.toViewX(x), game.toViewY(y), 1.0f);
					// Every synchronized block in this class locks on the same interned string
					// literal, so adding to the current queue cannot interleave with onDrawFrame
					// swapping, clearing or refilling it.
					synchronized ("") {
						game.drawQueues.get(game.currQueue).add(down);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float x = event.getX();
					float y = ScreenMetrics.height - event.getY();
					GridSpec move = new GridSpec(3, 1, x, y, game.toViewX(x), game.toViewY(y), 1.0f);
					synchronized ("") {
						game.drawQueues.get(game.currQueue).add(move);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = ScreenMetrics.height - event.getY();
					GridSpec up = new GridSpec(4, 1, x, y, game.toViewX(x), game.toViewY(y), 1.0f);
					synchronized ("") {
						game.drawQueues.get(game.currQueue).add(up);
					}
				}
				// Other actions, such as cancel, still reach the gesture detector but are not
				// queued.
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			// While paused, events are reported as handled so nothing else reacts to them.
			return true;
		}
	}
	
	// Pinch to zoom
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Product of all scale factors since the pinch began. For example, a begin factor of 1.0
		 * followed by factors 1.1 and 1.2 gives 1.32. It is sent with each of the three queued
		 * pinch phases, together with the focus point in GL coordinates.
		 */
		public float scale = 1.0f;
		public final MySurfaceView outer = MySurfaceView.this;

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (game == null)
				return false;
			scale = detector.getScaleFactor();
			// Queue start of pinch event
			game.queueScaleGesture(3, detector.getFocusX(), ScreenMetrics.height - detector.getFocusY(), scale);
			// Let the user know about pinch to zoom if they haven't discovered it yet
			if (!SettingsManager.getInstance().preferences.zoomInformed) {
				// Posts a RefreshTask to the main looper so the hint runs after the current touch
				// dispatch; the zoomInformed flag itself is not changed here.
				new Handler(Looper.getMainLooper()).post(new RefreshTask(this));
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (game == null)
				return false;
			scale *= detector.getScaleFactor();
			// Queue zoom event
			game.queueScaleGesture(4, detector.getFocusX(), ScreenMetrics.height - detector.getFocusY(), scale);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (game == null)
				return;
			// Queue end of pinch event
			game.queueScaleGesture(5, detector.getFocusX(), ScreenMetrics.height - detector.getFocusY(), scale);
		}
	}
	
	// Gesture recognition
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Handles taps that are not part of piece dragging: double-tap zoom on the empty board,
		 * and the highlight effect once the puzzle is complete.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			
			if (game == null)
				return false;
			
			// Determine if the user is double-tapping on a piece
			float x = event.getX();
			// The same y flip as in onTouchEvent, so the tap can be mapped to board units and
			// compared with piece positions.
			float y = ScreenMetrics.height - event.getY();
			Puzzle p = game.puzzle;
			float vx = game.toViewX(x), vy = game.toViewY(y);
			int edgeStyle = game.layoutState.edgeStyle;
			// A piece counts as hit when contains accepts the point within 33 board units; only
			// drawable clusters are tested.
			boolean found = false;
			for (PieceCluster c : p.groups) {
				// See if a piece was touched
				boolean clusterTouched = false;
				if (c.isDrawable(edgeStyle)) {
					for (Piece p1 : c.pieces) {
						if (p1.contains(vx, vy, 33.0f)) {
							clusterTouched = true;
							break;
						}
					}
				}
				if (clusterTouched) {
					found = true;
					break;
				}
			}
			
			// If we're not on a piece, zoom in around the tap or back out to the whole board
			if (!found) {
				PageView view = game;
				float x1 = event.getX();
				float y1 = ScreenMetrics.height - event.getY();
				// The zoom is refused during the opening animation, during a rotation, once the
				// puzzle is solved, and while a previous 300 ms zoom is still running.
				if (view.gestureState != 2 && !view.puzzle.isSolved() && view.gestureState != 4 && view.zoomStartTime + 300.0f < Clock.elapsed) {
					// Both ratios compare the camera with the page, and if neither reaches 1.1 the
					// camera is left as it is. For example, pageWidthPx 1000, pageHeightPx 800 and
					// a camera 500 wide give zoomOut 2 and zoomIn 0.625, so the zoom-out branch is
					// taken.
					float zoomOut = view.pageWidthPx / view.viewRect.width;
					float zoomIn = view.viewRect.width / view.pageHeightPx;
					if (!(Math.max(zoomIn, zoomOut) < 1.1f)) {
						// zoomFrom keeps the start rectangle and clampedRect the target;
						// onDrawFrame eases between them for 300 ms from zoomStartTime.
						view.zoomFrom.set(view.viewRect);
						if (zoomOut > zoomIn) {
							view.clampedRect.set(view.fitRect);
							BoundingBox target = view.clampedRect;
							BoundingBox board = view.pageBounds;
							// Zooming out centres fitRect on the board.
							target.x = board.width / 2.0f - target.width / 2.0f;
							target.y = board.height / 2.0f - target.height / 2.0f;
						} else {
							view.clampedRect.set(view.fullRect);
							BoundingBox target = view.clampedRect;
							float centerX = view.toViewX(x1);
							// Zooming in centres fullRect on the tapped board point, then
							// clampRect adjusts it to the board.
							target.x = centerX - view.clampedRect.width / 2.0f;
							float centerY = view.toViewY(y1);
							view.clampedRect.y = centerY - view.clampedRect.height / 2.0f;
							view.clampRect(view.clampedRect);
						}
						view.zoomStartTime = Clock.elapsed;
					}
					view.scrollBars.hide();
					// The scroll bars are hidden and the state goes to 1 even when the ratios were
					// too small to zoom.
					view.gestureState = 1;
				}
				return true;
			}
			
			// If the puzzle is completed then let the highlight effect play where the user touched the page
			if (completed) {
				// Reached only when the double-tap hit a piece. Otherwise the empty-board branch
				// has already returned true.
				game.highlightAt(event.getX(), ScreenMetrics.height - event.getY());
				return true;
			}
			return false;
		}

		/**
		 * When the puzzle is complete, a single tap highlights the tapped point. Otherwise the tap
		 * is left unhandled, and the queued touch events do the work.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (game == null)
				return false;
			// If the puzzle is completed then let the tap act as a highlight effect at the tap location
			if (completed) {
				game.highlightAt(event.getX(), ScreenMetrics.height - event.getY());
				return true;
			}
			return false;
		}
		@Override
		public boolean onDown(MotionEvent event) {
			// Reports every down as handled.
			return true;
		}
	}

	/**
	 * Runs on the GL thread once per frame. The order matters: textures are uploaded first, then
	 * the clock advances, queued input is replayed, animations are stepped and the finish sequence
	 * moves on. Only then is the frame cleared and drawn.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		TextureState textures = this.textures;
		Context context = getContext();

		// Upload pending textures, reusing the id of any that is already loaded
		if (textures.pending.size() != 0) {
			// Each pending source either reuses the id of an equal source already in loaded, or
			// gets a fresh id from glGenTextures and loads its pixels. Either way it is then added
			// to loaded.
			for (int i = textures.pending.size() - 1; i >= 0; i--) {
				TextureSource texture = textures.pending.get(i);
				if (textures.loaded.contains(texture)) {
					for (int j = 0; j < textures.loaded.size(); j++) {
						if (textures.loaded.get(j).equals(texture)) {
							texture.textureId = textures.loaded.get(j).textureId;
							break;
						}
					}
				} else {
					int[] ids = new int[1];
					GLES10.glGenTextures(1, ids, 0);
					texture.load(context, ids[0]);
				}
				textures.loaded.add(texture);
				int textureId = texture.textureId;
				// texture0 and texture1 are reset to -1 when they hold this id, so later
				// comparisons against them will not match the newly loaded texture.
				if (textures.texture0 == textureId) {
					textures.texture0 = -1;
				}
				if (textures.texture1 == textureId) {
					textures.texture1 = -1;
				}
			}
			// Pending is emptied only after every entry has been handled.
			textures.pending.clear();
		}

		PageView game = this.game;

		// Advance the game clock
		long elapsed = Clock.elapsed;
		// Clock.elapsed is game time in milliseconds, moved on by the wall time since lastTick.
		// For example, elapsed 5000 with lastTick 1000 ms ago gives 6000. Resetting lastTick on
		// resume and on setup keeps time spent away out of it.
		Clock.elapsed = System.currentTimeMillis() - Clock.lastTick + elapsed;
		Clock.lastTick = System.currentTimeMillis();

		// Swap the input queues so touch events keep arriving while this frame handles the previous ones
		int index;
		int queue;
		// Under the lock, the UI thread is switched to the other list, which is first cleared of
		// what the previous frame replayed. The list in queue is then read without the lock while
		// new touches go to the other one.
		synchronized ("") {
			queue = game.currQueue;
			game.currQueue = (queue + 1) % 2;
			game.drawQueues.get(game.currQueue).clear();
			index = 0;
		}
		for (; index < game.drawQueues.get(queue).size(); index++) {
			GridSpec event = game.drawQueues.get(queue).get(index);
			// During the opening animation, or once the puzzle is solved, replay stops. The
			// remaining events stay in this list and are cleared when it next becomes current, so
			// they are dropped.
			if (game.gestureState == 2 || game.puzzle.isSolved()) {
				break;
			}
			// While a rotation runs, the events already handled are removed and the rest are put
			// at the front of the current queue, ahead of newer touches, so they replay in order
			// after the turn.
			if (game.gestureState == 4) {
				// Drop the handled events and defer the rest to the next frame
				for (index--; index >= 0; index--) {
					game.drawQueues.get(queue).remove(index);
				}
				synchronized ("") {
					game.drawQueues.get(game.currQueue).addAll(0, game.drawQueues.get(queue));
				}
				break;
			}
			// The branches below act on gestureState as this class sets it: 1 is the resting
			// state, 3 dragging a cluster, 4 rotating, 5 scrolling the camera, 2 the opening
			// animation, and 7 to 10 the finish sequence.
			switch (TouchActionCodes.ordinal(event.index)) {
				// Starts a grab of the topmost touched cluster or, failing that, a camera scroll.
				// A touch that only closes the options is consumed.
				case 1: {
					if (game.layoutState.hideOptionsIfShown()) {
						break;
					}
					ControlPanel controls = game.layoutState;
					int mode = controls.mode;
					// In layout mode 3 pieces cannot be grabbed, so the touch goes straight to
					// scrolling.
					if (mode != 3) {
						Puzzle puzzle = game.puzzle;
						float x = event.worldX;
						float y = event.worldY;
						int state = game.gestureState;
						int edgeStyle = controls.edgeStyle;
						BoundingBox board = game.pageBounds;
						BoundingBox camera = game.viewRect;
						boolean blockPieces = game.blockPieces;
						boolean largeScreen = game.twoPageMode;
						// The touch area of a piece grows as the camera zooms in
						float zoom = 1.0f - 100.0f / Math.min(camera.width, camera.height) * (largeScreen ? 6.0f : 4.0f);
						if (zoom < 0.0f) {
							zoom = 0.0f;
						}
						// The hit size depends on the camera's smaller side. A 600-unit side on a
						// normal screen gives zoom 1 - 100/600*4 = 0.33 and a size of 0.33*14+66 =
						// 70.7, half of which is used as the radius. Any side of 400 or less gives
						// zoom 0 and size 66.
						float touchSize = (zoom > 1.0f ? 1.0f : zoom) * 14.0f + 66.0f;
						boolean grabbed = false;
						if (state == 1) {
							// Clusters are searched from the end of the list, which is drawn last
							// and so lies on top.
							for (int i = puzzle.groups.size() - 1; i >= 0; i--) {
								PieceCluster cluster = puzzle.groups.get(i);
								boolean touched = false;
								if (cluster.isDrawable(edgeStyle)) {
									for (Piece piece : cluster.pieces) {
										if (piece.contains(x, y, touchSize / 2.0f)) {
											touched = true;
											break;
										}
									}
								}
								if (touched) {
									// The touch point and each piece's centre are recorded in
									// order, so each move can add the finger's offset to these
									// starting positions.
									cluster.dragStartX.clear();
									cluster.dragStartY.clear();
									cluster.touchStartX = x;
									cluster.touchStartY = y;
									for (Piece piece : cluster.pieces) {
										cluster.dragStartX.add(piece.centerX);
										cluster.dragStartY.add(piece.centerY);
									}
									// With blockPieces set in mode 2, a cluster already at its
									// solved position is not grabbed: the loop ends and the touch
									// becomes a scroll.
									if (blockPieces && cluster.isAtPosition(puzzle.columns, puzzle.rows, board) && mode == 2) {
										break;
									}
									// Bring the grabbed cluster to the top
									if (cluster != puzzle.lastGroup()) {
										// Appending before removing works because i is below the
										// appended index, so remove(i) drops the old entry.
										puzzle.groups.add(cluster);
										puzzle.groups.remove(i);
									}
									grabbed = true;
									break;
								}
							}
						}
						if (grabbed) {
							game.gestureState = 3;
							break;
						}
					}
					// Start scrolling the camera if the board doesn't fit on screen
					BoundingBox camera = game.viewRect;
					BoundingBox board = game.pageBounds;
					// When the camera already shows the whole board there is nothing to scroll,
					// and the touch is ignored.
					if (camera.width == board.width && camera.height == board.height) {
						break;
					}
					// The screen position and camera rectangle at touch down are the reference for
					// every later move of this scroll.
					game.dragStartX = event.screenX;
					game.dragStartY = event.screenY;
					game.touchDownRect.set(camera);
					game.gestureState = 5;
					game.scrollBars.start();
					break;
				}
				// Moves either the grabbed cluster or the camera; in other states the event is
				// ignored.
				case 2: {
					int state = game.gestureState;
					if (state == 3) {
						// Drag the top cluster
						Puzzle puzzle = game.puzzle;
						float x = event.worldX;
						float y = event.worldY;
						PieceCluster cluster = puzzle.lastGroup();
						for (int i = 0; i < cluster.pieces.size(); i++) {
							Piece piece = cluster.pieces.get(i);
							// Each piece keeps its starting offset. For example, a centre starting
							// at 100, with the touch moving from 50 to 80, ends at 130.
							piece.centerX = cluster.dragStartX.get(i) + x - cluster.touchStartX;
							piece.centerY = cluster.dragStartY.get(i) + y - cluster.touchStartY;
						}
						break;
					}
					if (state == 5) {
						// Scroll the camera, keeping it within the board
						float screenX = event.screenX;
						float screenY = event.screenY;
						BoundingBox camera = game.viewRect;
						BoundingBox start = game.touchDownRect;
						float startX = start.x;
						float dx = screenX - game.dragStartX;
						float width = camera.width;
						// Finger travel in pixels is converted to board units by width /
						// ScreenMetrics.width and applied against the finger. For example, a
						// 1000-unit camera on a 500 px screen moves 100 units left for a 50 px
						// swipe to the right.
						float newX = camera.x = startX - dx * width / ScreenMetrics.width;
						camera.y = start.y - (screenY - game.dragStartY) * camera.height / ScreenMetrics.height;
						float boardX = game.pageBounds.x;
						// At an edge the camera is clamped, and dragStartX is moved to the screen
						// x where the unclamped formula gives exactly the edge. Dragging back then
						// responds at once instead of first undoing the overshoot.
						if (newX < boardX) {
							camera.x = boardX;
							game.dragStartX = screenX - (start.x - boardX) / (width / ScreenMetrics.width);
						} else if (camera.right() > game.pageBounds.right()) {
							game.viewRect.x = game.pageBounds.right() - game.viewRect.width;
							game.dragStartX = screenX - (game.touchDownRect.x - game.viewRect.x) / (game.viewRect.width / ScreenMetrics.width);
						}
						BoundingBox view = game.viewRect;
						float viewY = view.y;
						float boardY = game.pageBounds.y;
						float newStartY;
						if (viewY < boardY) {
							view.y = boardY;
							newStartY = screenY - (game.touchDownRect.y - boardY) / (view.height / ScreenMetrics.height);
						} else {
							// When the camera is inside the board vertically, dragStartY is kept
							// as it is.
							if (!(view.bottom() > game.pageBounds.bottom())) {
								break;
							}
							game.viewRect.y = game.pageBounds.bottom() - game.viewRect.height;
							newStartY = screenY - (game.touchDownRect.y - game.viewRect.y) / (game.viewRect.height / ScreenMetrics.height);
						}
						game.dragStartY = newStartY;
					}
					break;
				}
				// Drops the dragged cluster through snapAndMerge and hides the scroll bars, then
				// falls through to reset the state to 1.
				case 3:
					game.puzzle.snapAndMerge(game.gestureState, game.pageBounds, game.layoutState.mode);
					game.scrollBars.hide();
				// Reached on its own, this branch only resets the state to 1.
				case 4:
					game.gestureState = 1;
					break;
				// Starts a quarter turn of the top cluster when the touch is near it. A touch that
				// closes the options is consumed.
				case 5: {
					if (game.layoutState.hideOptionsIfShown()) {
						break;
					}
					game.scrollBars.hide();
					Puzzle puzzle = game.puzzle;
					float x = event.worldX;
					float y = event.worldY;
					int state = game.gestureState;
					int edgeStyle = game.layoutState.edgeStyle;
					boolean rotating = false;
					if ((state == 1 || state == 3) && puzzle.groups.size() > 0) {
						PieceCluster cluster = puzzle.lastGroup();
						if (cluster.isDrawable(edgeStyle)) {
							boolean touched = false;
							for (Piece piece : cluster.pieces) {
								// The hit test here is a square 160 units wide around each piece
								// centre, not the contains test used for grabbing.
								if (x > piece.centerX - 80.0f && x < piece.centerX + 80.0f && y > piece.centerY - 80.0f && y < piece.centerY + 80.0f) {
									touched = true;
									break;
								}
							}
							if (touched) {
								// Start a quarter turn of the top cluster
								cluster.dragStartX.clear();
								cluster.dragStartY.clear();
								cluster.startRotations.clear();
								cluster.endRotations.clear();
								for (Piece piece : cluster.pieces) {
									cluster.dragStartX.add(piece.centerX);
									cluster.dragStartY.add(piece.centerY);
									cluster.startRotations.add(piece.angle);
									// Every piece turns by 90 degrees. Origin and target are both
									// the current centre, so the cluster rotates in place.
									cluster.endRotations.add(piece.angle + 90.0f);
								}
								cluster.progress = 0.0f;
								cluster.originX = cluster.getCenterX();
								cluster.originY = cluster.getCenterY();
								cluster.targetX = cluster.getCenterX();
								cluster.targetY = cluster.getCenterY();
								// endScale holds the end time of the turn, 200 ms after
								// startScale. Line 900 compares it with Clock.elapsed.
								cluster.endScale = (cluster.startScale = Clock.elapsed) + 200.0f;
								rotating = true;
							}
						}
					}
					// State 4 makes the rest of this frame's events, and later frames' events,
					// wait until the turn ends.
					if (rotating) {
						game.gestureState = 4;
					}
					break;
				}
				case 6: {
					// A tap while dragging first snaps the dragged cluster and returns to state 1.
					// The tap itself is then passed to the game with its count and duration.
					int state = game.gestureState;
					if (state == 3) {
						game.puzzle.snapAndMerge(state, game.pageBounds, game.layoutState.mode);
						game.gestureState = 1;
					}
					game.onTouch(event.worldX, event.worldY, event.screenX, event.screenY, event.count, event.duration);
					break;
				}
				default:
					break;
			}
		}

		// Animate the clusters
		Puzzle puzzle = game.puzzle;
		BoundingBox camera = game.viewRect;
		BoundingBox board = game.pageBounds;
		int state = game.gestureState;
		int edgeStyle = game.layoutState.edgeStyle;
		boolean flashJoining = game.flashJoining;
		List<PieceCluster> groups = puzzle.groups;
		boolean animationDone;
		// During the opening animation every cluster is stepped; otherwise only the top one is.
		// The flag is true if any updateAnimation call returns true.
		if (state == 2) {
			animationDone = false;
			for (PieceCluster cluster : groups) {
				if (cluster.updateAnimation()) {
					animationDone = true;
				}
			}
		} else if (groups.size() != 0) {
			animationDone = puzzle.groups.get(puzzle.groups.size() - 1).updateAnimation();
		} else {
			animationDone = false;
		}

		// After a rotation, join the top cluster with every cluster it now fits
		if (animationDone && state == 4) {
			boolean placed = false;
			boolean merged = true;
			// Repeats until a full pass finds no cluster that tryMerge can join with the top one,
			// since each join can make further joins possible.
			while (merged) {
				merged = false;
				for (int i = 0; i < puzzle.groups.size(); i++) {
					PieceCluster cluster = puzzle.groups.get(i);
					if (cluster != puzzle.groups.get(puzzle.groups.size() - 1)) {
						// On a join the old top entry is removed and the joined cluster moves to
						// the end, becoming the new top for the next pass.
						if (cluster.tryMerge(puzzle.groups.get(puzzle.groups.size() - 1), puzzle.ds)) {
							puzzle.groups.remove(puzzle.groups.size() - 1);
							puzzle.groups.add(cluster);
							puzzle.groups.remove(i);
							if (cluster.isAtPosition(puzzle.columns, puzzle.rows, board)) {
								placed = true;
							}
							merged = true;
							break;
						}
					}
				}
			}
			// The final top cluster is then passed to nudgeAway with the board.
			puzzle.groups.get(puzzle.groups.size() - 1).nudgeAway(board);
			// Moving a placed cluster to index 0 draws it under the loose ones and makes it the
			// last one tried by the top-down grab search.
			if (placed) {
				// Placed clusters go to the bottom of the stack
				puzzle.groups.add(0, puzzle.groups.get(puzzle.groups.size() - 1));
				puzzle.groups.remove(puzzle.groups.size() - 1);
			}
		}

		// Flash clusters that were joined recently
		for (PieceCluster cluster : puzzle.groups) {
			// Only drawable clusters overlapping the camera (with a -50 margin) get a new alpha;
			// the others keep their last value.
			if (!cluster.isDrawable(edgeStyle) || !cluster.intersects(camera, -50.0f)) {
				continue;
			}
			float joinTime = cluster.joinTime;
			float time = Clock.elapsed;
			float highlight;
			if (joinTime + 500.0f > time && flashJoining) {
				// The flash is a raised cosine over 500 ms that peaks at 0.2. At 250 ms the phase
				// is 1, cos(pi) is -1 and the highlight is (1+1)*0.5*0.2 = 0.2; at 0 and 500 ms it
				// is 0.
				double phase = (time - joinTime) * 2.0f / 500.0f;
				highlight = (1.0f - (float) Math.cos(phase * Math.PI)) * 0.5f * 0.2f;
			} else {
				highlight = 0.0f;
			}
			cluster.alpha = highlight;
		}

		// Lay out the scroll bars
		TimedFader scrollBars = game.scrollBars;
		BoundingBox view = game.viewRect;
		BoundingBox area = game.pageBounds;
		float viewX = view.x;
		float viewY = view.y;
		float viewWidth = view.width;
		float viewHeight = view.height;
		float areaX = area.x;
		float areaWidth = area.width;
		float areaHeight = area.height;
		float offsetY = viewY - area.y;
		float offsetX = viewX - areaX;
		// Bar thickness is a fraction of the screen: 0.005 while looping, otherwise 0.015.
		float marginX = 0.015f;
		if (scrollBars.looping) {
			marginX = 0.005f;
		}
		// The thickness along the longer side is scaled down so both bars look equally thick. For
		// example, a 1000 x 500 camera gives marginX 0.0075 and marginY 0.015.
		float marginY = marginX * viewWidth / viewHeight;
		if (viewWidth > viewHeight) {
			marginY = marginX;
			marginX = marginX * viewHeight / viewWidth;
		}
		// Position along the track, from 0 at the start to 1 at the end. When the camera is as big
		// as the board, the division gives NaN or infinity and is reset to 0.
		float fractionY = offsetY / (areaHeight - viewHeight);
		float fractionX = offsetX / (areaWidth - viewWidth);
		if (Float.isNaN(fractionY) || Float.isInfinite(fractionY)) {
			fractionY = 0.0f;
		}
		if (Float.isNaN(fractionX) || Float.isInfinite(fractionX)) {
			fractionX = 0.0f;
		}
		scrollBars.vBarX = marginX;
		float viewH = view.height;
		float areaH = area.height;
		float visibleY = viewH / areaH;
		float lengthScaleY = 1.0f - 2.0f * marginY;
		// The bar length is the visible share of the board. For example, board height 2000, camera
		// 1000 and offset 500 give visible 0.5 and fraction 0.5; with marginY 0.015, vBarY is
		// 0.5*0.5*0.97 = 0.2425, and it is never less than marginY.
		float barY = scrollBars.vBarY = (1.0f - visibleY) * fractionY * lengthScaleY;
		scrollBars.vBarWidth = marginX;
		scrollBars.vBarHeight = visibleY * lengthScaleY;
		// Each bar shows only when the camera is smaller than the board along its axis.
		scrollBars.visible = viewH != areaH;
		if (barY < marginY) {
			scrollBars.vBarY = marginY;
		}
		float viewW = view.width;
		float areaW = area.width;
		float visibleX = viewW / areaW;
		float inset = scrollBars.stepSize;
		// The horizontal bar is inset by stepSize at both ends before being placed by fractionX.
		float barX = scrollBars.hBarX = (1.0f - inset * 2.0f) * ((1.0f - visibleX) * fractionX) + inset;
		scrollBars.hBarY = marginY;
		scrollBars.hBarWidth = (1.0f - 2.0f * marginX) * visibleX;
		scrollBars.hBarHeight = marginY;
		scrollBars.active = viewW != areaW;
		if (barX < marginX) {
			scrollBars.hBarX = marginX;
		}
		float barAlpha;
		// While running, the bars fade in between startTime and endTime. Otherwise they fade out
		// between pausedOffset and resumeOffset, ending fully on or fully off.
		if (scrollBars.running) {
			float time = Clock.elapsed;
			float fadeEnd = scrollBars.endTime;
			if (time < fadeEnd) {
				float fadeStart = scrollBars.startTime;
				barAlpha = Easing.fadeCurve((time - fadeStart) / (fadeEnd - fadeStart));
			} else {
				barAlpha = 1.0f;
			}
		} else {
			float time = Clock.elapsed;
			float fadeEnd = scrollBars.resumeOffset;
			if (time < fadeEnd) {
				float fadeStart = scrollBars.pausedOffset;
				barAlpha = 1.0f - Easing.fadeCurve((time - fadeStart) / (fadeEnd - fadeStart));
			} else {
				barAlpha = 0.0f;
			}
		}
		scrollBars.alpha = barAlpha;

		// Fade the frame overlay
		QuadRenderer overlay = game.renderPasses;
		// The previous alpha is kept so the check below can tell whether the overlay changed this
		// frame.
		overlay.previousAlpha = overlay.alpha;
		float overlayAlpha;
		if (overlay.expanded) {
			float time = Clock.elapsed;
			float fadeEnd = overlay.forwardTo;
			if (time < fadeEnd) {
				float fadeStart = overlay.forwardFrom;
				overlayAlpha = Easing.fadeCurve((time - fadeStart) / (fadeEnd - fadeStart));
			} else {
				overlayAlpha = 1.0f;
			}
		} else {
			float time = Clock.elapsed;
			float fadeEnd = overlay.backTo;
			if (time < fadeEnd) {
				float fadeStart = overlay.backFrom;
				overlayAlpha = 1.0f - Easing.fadeCurve((time - fadeStart) / (fadeEnd - fadeStart));
			} else {
				overlayAlpha = 0.0f;
			}
		}
		overlay.alpha = overlayAlpha;
		// The pressed look uses 30% of the current overlay alpha.
		overlay.pressedAlpha = overlay.alpha * 0.3f;

		// Double-tap zoom animation
		float zoomStart = game.zoomStartTime;
		float zoomNow = Clock.elapsed;
		boolean zooming;
		// For 300 ms after zoomStartTime the camera is interpolated from zoomFrom to clampedRect
		// along moveCurve. The zooming flag also keeps the frame from giving result 0.
		if (zoomStart + 300.0f >= zoomNow) {
			float t = Easing.moveCurve((zoomNow - zoomStart) / 300.0f);
			BoundingBox cam = game.viewRect;
			BoundingBox from = game.zoomFrom;
			BoundingBox to = game.clampedRect;
			cam.x = (to.x - from.x) * t + from.x;
			cam.y = (to.y - from.y) * t + from.y;
			cam.width = (to.width - from.width) * t + from.width;
			cam.height = (to.height - from.height) * t + from.height;
			// Snapping to the target ensures the camera ends exactly on clampedRect despite float
			// error.
			if (t > 0.9998f) {
				cam.set(to);
			}
			zooming = true;
		} else {
			zooming = false;
		}

		int currentState = game.gestureState;
		if (currentState == 2 || currentState == 4) {
			if (currentState == 2) {
				// Opening camera animation
				float time = Clock.elapsed;
				// The intro waits introDelay ms of game time, then eases the camera from zoomFrom
				// to clampedRect over introDuration.
				Float introDelay = ScreenMetrics.introDelay;
				if (time > introDelay) {
					float t = Easing.moveCurve((Clock.elapsed - introDelay) / ScreenMetrics.introDuration);
					BoundingBox cam = game.viewRect;
					BoundingBox from = game.zoomFrom;
					BoundingBox to = game.clampedRect;
					cam.x = (to.x - from.x) * t + from.x;
					cam.y = (to.y - from.y) * t + from.y;
					cam.width = (to.width - from.width) * t + from.width;
					cam.height = (to.height - from.height) * t + from.height;
				}
				float delay = introDelay;
				// Once the intro time has passed, the camera is pinned to clampedRect.
				if (Clock.elapsed >= ScreenMetrics.introDuration + delay) {
					game.viewRect.set(game.clampedRect);
				}
			}
			// States 2 and 4 return to 1 once the animation flag is set, which ends the opening
			// animation or the rotation.
			if (animationDone) {
				game.gestureState = 1;
			}
		}

		int nextState = game.gestureState;
		TouchActionCodes.requireValid(nextState);
		int result; // 0: nothing changed, 1: redraw, 2: puzzle just finished
		// Finish sequence: the puzzle becomes solved and the state goes to 7. After 1000 ms in 7
		// it goes to 8, where clusters gather at the board centre while the camera eases to
		// centeredPage. When that animation is done it goes to 9, and after 1000 ms more it goes
		// to 10. Result 2 is produced exactly once, on that last step.
		finish:
		{
			// A solved puzzle not yet in the finish sequence enters state 7 here. In states 7 to
			// 10 the sequence advances on timers and on the animation flag. An unsolved puzzle
			// outside those states passes through without changing state.
			boolean finishing = nextState == 7 || nextState == 8 || nextState == 9 || nextState == 10;
			if (finishing || !game.puzzle.isSolved()) {
				int finishState = game.gestureState;
				if (finishState == 7) {
					float time = Clock.elapsed;
					// After 1000 ms in state 7, every cluster is set to travel from its centre to
					// the board centre over 1000 ms, with each piece's angle animating to 0.
					if (time >= game.stateTime + 1000.0f) {
						// Gather all clusters at the centre of the board
						game.stateTime = time;
						game.gestureState = 8;
						BoundingBox page = game.pageBounds;
						for (PieceCluster cluster : game.puzzle.groups) {
							cluster.dragStartX.clear();
							cluster.dragStartY.clear();
							cluster.startRotations.clear();
							cluster.endRotations.clear();
							for (Piece piece : cluster.pieces) {
								cluster.dragStartX.add(piece.centerX);
								cluster.dragStartY.add(piece.centerY);
								cluster.startRotations.add(piece.angle);
								cluster.endRotations.add(0.0f);
							}
							cluster.progress = 0.0f;
							cluster.originX = cluster.getCenterX();
							cluster.originY = cluster.getCenterY();
							cluster.targetX = page.getCenterX();
							cluster.targetY = page.getCenterY();
							cluster.endScale = (cluster.startScale = Clock.elapsed) + 1000.0f;
						}
						// During state 8 the camera eases from its current rectangle to
						// centeredPage.
						game.zoomFrom.set(game.viewRect);
						game.clampedRect.set(game.centeredPage);
					}
				} else if (finishState != 8) {
					if (finishState == 9) {
						float time = Clock.elapsed;
						if (!(time < game.stateTime + 1000.0f)) {
							game.stateTime = time;
							game.gestureState = 10;
							// Entering 10 pins the camera to centeredPage and gives result 2 this
							// one time. State 10 matches none of the branches afterwards.
							game.viewRect.set(game.centeredPage);
							result = 2;
							break finish;
						}
					}
				} else {
					// State 8 interpolates the camera over the same 1000 ms as the clusters, and
					// moves to 9 when the animation flag is set.
					float t = Easing.moveCurve((Clock.elapsed - game.stateTime) / 1000.0f);
					BoundingBox cam = game.viewRect;
					BoundingBox from = game.zoomFrom;
					BoundingBox to = game.clampedRect;
					cam.x = (to.x - from.x) * t + from.x;
					cam.y = (to.y - from.y) * t + from.y;
					cam.width = (to.width - from.width) * t + from.width;
					cam.height = (to.height - from.height) * t + from.height;
					if (animationDone) {
						game.gestureState = 9;
						game.stateTime = Clock.elapsed;
					}
				}
			} else {
				game.gestureState = 7;
				game.stateTime = Clock.elapsed;
			}
			// Result 0 needs all of the following: scroll bars fully faded, no cluster with a
			// flash alpha or animating, overlay alpha unchanged, mode equal to pressState, no
			// zoom, and state 1. Anything else gives 1.
			if (game.scrollBars.alpha == 0.0f) {
				boolean animating = false;
				for (PieceCluster cluster : game.puzzle.groups) {
					if (cluster.alpha != 0.0f || cluster.animating) {
						animating = true;
						break;
					}
				}
				if (!animating) {
					QuadRenderer frame = game.renderPasses;
					int mode = game.layoutState.mode;
					if (frame.previousAlpha == frame.alpha && mode == frame.pressState && !zooming && game.gestureState == 1) {
						result = 0;
						break finish;
					}
				}
			}
			result = 1;
		}

		// The frame is cleared and drawn whatever the result; only result 2 triggers the work
		// below.
		GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
		this.game.draw(this.textures);
		if (result == 2) {
			PageView solvedGame = this.game;
			Context saveContext = getContext();
			app.puzzle.data.Puzzle entry = SettingsManager.getInstance().getSelectedPuzzle(getContext());
			int difficulty = SettingsManager.getInstance().catalog.difficulty;
			Puzzle solvedPuzzle = solvedGame.puzzle;
			BoundingBox solvedBoard = solvedGame.pageBounds;
			// The board size is saved with the puzzle, so a later layout can shift the pieces by
			// the size change.
			solvedPuzzle.lastAreaWidth = solvedBoard.width;
			solvedPuzzle.lastAreaHeight = solvedBoard.height;
			solvedPuzzle.save(saveContext, Clock.elapsed, entry, difficulty);
			try {
				if (SettingsManager.getInstance().preferences.permissionsWriteConceded) {
					// Only when the write-permission preference is set is the old snapshot deleted
					// and a new one captured. Failures are reported and do not stop the frame.
					File f = new File(SettingsManager.getInstance().preferences.filesDir + File.separator + "snapshot.jpg");
					f.delete();
					captureSnapshot(gl);
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
			// The task is posted to run on the main thread rather than on the GL thread.
			new Handler(Looper.getMainLooper()).post(new TextureLoadTask(this));
		}
	}

	/**
	 * Runs on the GL thread after onSurfaceCreated and on every size change. It uses quadBuffers
	 * and renderPasses, which onSurfaceCreated creates.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES10.glViewport(0, 0, width, height);
		GLES10.glMatrixMode(GL10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// Sets an orthographic projection in pixels with the origin at the bottom-left, which is
		// why touch and gesture y values are flipped.
		GLES10.glOrthof(0, width, 0, height, -1.0f, 1.0f);
		GLES10.glMatrixMode(GL10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		ScreenMetrics.width = width;
		ScreenMetrics.height = height;
		// gameListener must be set before the surface exists, because it is dereferenced here and
		// at line 1115 without a check.
		gameListener.onFinished();
		Log.d("DEBUG", "** " + height);

		PageView game = this.game;
		app.puzzle.data.Puzzle entry = SettingsManager.getInstance().getSelectedPuzzle(getContext());
		int difficulty = SettingsManager.getInstance().catalog.difficulty;
		int areaMult = SettingsManager.getInstance().preferences.areaMult, initSize = SettingsManager.getInstance().preferences.initialArea;

		// Count the number of row and column pieces
		int[] gridSize = entry.getGridSize(difficulty);
		// The page is laid out again for the real surface size.
		game.layoutPage(gridSize[0], gridSize[1], areaMult, initSize);

		Puzzle p = game.puzzle;
		// If the board size changed, shift the pieces to the new board
		BoundingBox world = game.pageBounds;
		// Half the size change is the shift that keeps pieces centred on the resized board. For
		// example, a width going from 1200 to 1000 gives offsetX 100, which moves every piece 100
		// units left.
		float offsetX = (p.lastAreaWidth - world.width) / 2.0f;
		float offsetY = (p.lastAreaHeight - world.height) / 2.0f;
		game.quadBuffers.updateVertices(world);
		game.renderPasses.buildVertices(gridSize[0], gridSize[1], game.pageBounds);
		Puzzle current = game.puzzle;
		// This is skipped on the first layout, when no earlier size is stored.
		if (current.lastAreaWidth != 0.0f && current.lastAreaHeight != 0.0f) {
			float deltaX = -offsetX;
			float deltaY = -offsetY;
			BoundingBox page = game.pageBounds;
			int legoSizeX = gridSize[0], legoSizeY = gridSize[1];
			for (PieceCluster c : current.groups) {
				for (Piece piece : c.pieces) {
					piece.centerX += deltaX;
					piece.centerY += deltaY;
				}
				// After the shift, each cluster is passed to nudgeAway with the new page.
				c.nudgeAway(page);
				// Clusters still animating get a new target, since the old one may lie off the
				// resized board.
				if (c.endScale > Clock.elapsed) {
					// The puzzle area is the centred rectangle of 66 units per column and per row.
					// For example, a 4 x 3 grid spans 264 x 198.
					float spanX = legoSizeX * 66.0f;
					float x = page.width / 2.0f + page.x - spanX / 2.0f;
					float spanY = legoSizeY * 66.0f;
					float y = page.height / 2.0f + page.y - spanY / 2.0f;
					// Pick a new random target while the current one is off the board or inside the puzzle area
					while (true) {
						// Random targets are drawn, each at least 33 units inside the page, until
						// one lies on the page with a 33-unit margin and outside the puzzle area.
						if (!(page.x > c.targetX + 33.0f) && !(page.y > c.targetY + 33.0f) && !(page.right() < c.targetX + 33.0f)) {
							float top = page.bottom();
							float targetY = c.targetY;
							if (!(top < targetY + 33.0f)) {
								float targetX = c.targetX;
								if (x > targetX || x + spanX < targetX || y > targetY || y + spanY < targetY) {
									break;
								}
							}
						}
						c.targetX = (page.width - 66.0f) * (float) Math.random() + page.x + 33.0f;
						c.targetY = (page.height - 66.0f) * (float) Math.random() + page.y + 33.0f;
					}
				}
			}
		}
		Puzzle last = game.puzzle;
		// The current size becomes the reference for the next change.
		last.lastAreaWidth = game.pageBounds.width;
		last.lastAreaHeight = game.pageBounds.height;
	}

	/**
	 * Runs on the GL thread when the context is created. It sets fixed GL state and texture
	 * combine modes, then builds the game from preferences and saved progress, and queues its
	 * textures for the first frame.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Shaded pieces need four texture units
		IntBuffer intBuf = IntBuffer.allocate(1);
		// Fewer than four texture units turns pieces3D off in the shared preferences. That flag
		// also decides below which combiners are set and which textures are loaded.
		gl.glGetIntegerv(GLES11.GL_MAX_TEXTURE_UNITS, intBuf);
		
        if (intBuf.get(0) < 4) 
        	SettingsManager.getInstance().preferences.pieces3D = false;
        else
        	SettingsManager.getInstance().preferences.pieces3D = true;
        
		// Set the thread priority to be as low as possible (lowest is 1)
		Thread t = Thread.currentThread();
		// The GL thread is set to run at the lowest priority.
		t.setPriority(Thread.MIN_PRIORITY);

		// Initialize the openGL ES renderer
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		// Drawing is flat 2D with blending by source alpha, so depth, fog, dither, stencil and
		// normalize are switched off.
		GLES10.glShadeModel(GLES10.GL_FLAT);
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glDepthMask(false);
		GLES10.glDisable(GLES10.GL_FOG);
		GLES10.glDisable(GLES10.GL_DITHER);
		GLES10.glDisable(GLES10.GL_STENCIL_TEST);
		GLES10.glEnable(GLES10.GL_CULL_FACE);
		GLES10.glDisable(GLES10.GL_NORMALIZE);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnable(GLES10.GL_BLEND);
		textures.setClientArrayState(GL10.GL_TEXTURE0, true);
		GLES11.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		textures.setTextureEnabled(GL10.GL_TEXTURE0, true);
		// Units 0 and 1 multiply their texture with the incoming colour.
		GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GLES11.GL_COMBINE);
		GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GL10.GL_MODULATE);
		textures.setTextureEnabled(GL10.GL_TEXTURE1, true);
		GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GLES11.GL_COMBINE);
		GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GL10.GL_MODULATE);
		
		if (SettingsManager.getInstance().preferences.pieces3D) {
			
			// With pieces3D, unit 2 adds its texture's colour to the result so far while passing
			// the previous alpha through. Unit 3 subtracts its texture's colour from the result so
			// far, again keeping the previous alpha.
			textures.setTextureEnabled(GL10.GL_TEXTURE2, true);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GLES11.GL_COMBINE);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GL10.GL_ADD);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_ALPHA, GL10.GL_REPLACE);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_SRC0_ALPHA, GLES11.GL_PREVIOUS);
			textures.setTextureEnabled(GL10.GL_TEXTURE3, true);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GLES11.GL_COMBINE);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_RGB, GLES11.GL_SUBTRACT);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_SRC0_RGB, GLES11.GL_PREVIOUS);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_SRC1_RGB, GL10.GL_TEXTURE);
			
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_OPERAND0_RGB, GL10.GL_SRC_COLOR);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_OPERAND1_RGB, GL10.GL_SRC_COLOR);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_COMBINE_ALPHA, GL10.GL_REPLACE);
			GLES11.glTexEnvi(GL10.GL_TEXTURE_ENV, GLES11.GL_SRC0_ALPHA, GLES11.GL_PREVIOUS);
			
			
			textures.setClientArrayState(GL10.GL_TEXTURE2, true);
			textures.setClientArrayState(GL10.GL_TEXTURE3, true);
		
		}
		textures.setClientArrayState(GL10.GL_TEXTURE0, true);
		textures.setClientArrayState(GL10.GL_TEXTURE1, true);
		if (SettingsManager.getInstance().preferences.pieces3D) {
			textures.setClientArrayState(GL10.GL_TEXTURE2, true);
			textures.setClientArrayState(GL10.GL_TEXTURE3, true);
		}
		// The combine settings stay with each unit while texturing on it is switched off.
		textures.setTextureEnabled(GL10.GL_TEXTURE0, false);
		textures.setTextureEnabled(GL10.GL_TEXTURE1, false);
		if (SettingsManager.getInstance().preferences.pieces3D) {
			textures.setTextureEnabled(GL10.GL_TEXTURE2, false);
			textures.setTextureEnabled(GL10.GL_TEXTURE3, false);
		}
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

		paused = false;
		// These are provisional sizes taken from the view; onSurfaceChanged sets the ones reported
		// for the surface.
		ScreenMetrics.width = getWidth();
		ScreenMetrics.height = getHeight();
		
		// Check if this puzzle is completed
		if (SettingsManager.getInstance().getSelectedPuzzle(getContext()).isCompleted(SettingsManager.getInstance().catalog.difficulty))
			completed = true;
		else
			completed = false;
		
		// Set any user preferences
		UserPreferences preferences = SettingsManager.getInstance().preferences;
		PageView game = this.game;
		Context ctx = getContext();
		TextureState textures = this.textures;
		String collectionId = SettingsManager.getInstance().getSelectedCollection(getContext()).collectionId;
		app.puzzle.data.Puzzle entry = SettingsManager.getInstance().getSelectedPuzzle(getContext());
		int lvl = SettingsManager.getInstance().catalog.difficulty;
		int areaMult = SettingsManager.getInstance().preferences.areaMult, initSize = preferences.initialArea;
		// newPuzzleFlag makes a fresh game, ignoring both the saved progress file and the saved
		// time.
		boolean diff = SettingsManager.getInstance().catalog.newPuzzleFlag;
		
		// Environment design for general gameplay surroundings
		boolean flashJoining = preferences.flashJoining;
		boolean twopage = preferences.largeScreen;
		boolean pieces3D = preferences.pieces3D;
		boolean shadow = preferences.drawShadows;
		boolean blockPieces = preferences.blockPieces;
		ColorSwatch background = preferences.backgroundTheme;
		int previewMode = preferences.previewMode;
		// Preferences are copied into game fields under different names: pieces3D goes into
		// pagesVisible, and drawShadows into smoothScroll.
		game.backgroundColor = background;
		game.flashJoining = flashJoining;
		game.twoPageMode = twopage;
		game.pagesVisible = pieces3D;
		game.smoothScroll = shadow;
		game.blockPieces = blockPieces;
		
		// Count the number of row and column pieces
		int[] gridSize = entry.getGridSize(lvl);
		game.layoutPage(gridSize[0], gridSize[1], areaMult, initSize);
		// getIdentifier returns 0 when no drawable has this name.
		int imageResource = ctx.getResources().getIdentifier("fondo" + 0, "drawable", ctx.getPackageName());

		game.highlightTexture = new ResourceTexture(imageResource);
		// With pieces3D, three extra mask and frame textures are used; otherwise a single mask
		// texture.
		if (game.pagesVisible) {
			game.edgeTexture = new ResourceTexture(R.drawable.mask);
			game.cornerTexture = new ResourceTexture(R.drawable.masks_shine);
			game.frameTexture = new ResourceTexture(R.drawable.dark);
		} else
			game.edgeTexture = new ResourceTexture(R.drawable.masks);
		// Queue the textures for the loader
		textures.pending.add(game.highlightTexture);
		textures.pending.add(game.edgeTexture);
		if (game.pagesVisible) {
			textures.pending.add(game.cornerTexture);
			textures.pending.add(game.frameTexture);
		}
		TextureSource bg;
		// Bundled puzzles read their image from a drawable named after the puzzle id; the others
		// read a JPEG under the app files directory, in the collection's folder.
		if (entry.free) {
			// Use the image from the resource bundle if the puzzle is included with the application
			int drawableId = ctx.getResources().getIdentifier("p" + entry.puzzleId, "drawable", ctx.getPackageName());
			bg = new ResourceTexture(drawableId);
		} else {
			bg = new FileTexture(ctx.getFilesDir() + "/" + collectionId + "/" + entry.puzzleId + ".jpg");
		}
		game.shadowTexture = bg;
		textures.pending.add(bg);

		// Create the puzzle and load previous progress if any exists
		BoundingBox world = game.pageBounds;
		// Saved progress is one XML file per puzzle and difficulty in the jigsaws folder.
		String filename = entry.puzzleId + "_" + lvl + ".xml";
		int[] pieceGrid = entry.getGridSize(lvl);
		Puzzle p;
		if (!diff && new File(ctx.getFilesDir() + "/jigsaws/" + filename).exists()) {
			FileInputStream fis = null;
			try {
				String path = ctx.getFilesDir() + "/jigsaws/" + filename;
				fis = new FileInputStream(path);
				p = new Puzzle(pieceGrid[0], pieceGrid[1]);
				// The loaded clusters are passed to nudgeAway with the current world rectangle.
				Puzzle.loadFromStream(fis, p, pieceGrid[0], pieceGrid[1]);
				fis.close();
				for (PieceCluster pc : p.groups) {
					pc.nudgeAway(world);
				}
			} catch (Exception e) {
				// Any failure while reading falls back to a new puzzle, closing the stream first
				// if it was opened.
				try {
					FirebaseCrashlytics.getInstance().recordException(e);
					if (fis != null)
						fis.close();
				} catch (Exception e2) {
					FirebaseCrashlytics.getInstance().recordException(e2);
				}
				// A new puzzle gets the world rectangle and the completed flag from the entry's
				// state, which uses slot 0 for superSize puzzles and the difficulty's slot
				// otherwise.
				p = new Puzzle(pieceGrid[0], pieceGrid[1], world, entry.pieceStates[entry.superSize ? 0 : lvl].completed);
			}
		} else {
			p = new Puzzle(pieceGrid[0], pieceGrid[1], world, entry.pieceStates[entry.superSize ? 0 : lvl].completed);
		}
		game.puzzle = p;
		
		// Resume the saved time, or play the opening animation for a new game
		long startTime;
		PieceState[] states = entry.pieceStates;
		// moves holds the game time in ms that onPause stores. A non-zero value resumes play in
		// state 1 at that time; otherwise the opening animation starts from 0.
		if (states[entry.superSize ? 0 : lvl].moves != 0 && !diff) {
			game.gestureState = 1;
			startTime = states[entry.superSize ? 0 : lvl].moves;
		} else {
			game.gestureState = 2;
			startTime = 0L;
		}
		Clock.elapsed = startTime;
		// lastTick is reset so the first frame does not count the setup time.
		Clock.lastTick = System.currentTimeMillis();
		
		// These must exist before onSurfaceChanged runs, because it updates them for the final
		// size.
		game.quadBuffers = new FrameMeshBuffers(game.pageBounds, game.backgroundColor);
		game.scrollBars = new TimedFader(twopage);
		game.renderPasses = new QuadRenderer(gridSize[0], gridSize[1], game.pageBounds, previewMode == 1);
		gameListener.onTick();
	}

	/**
	 * Reads a w x h block of the bound framebuffer, converts it to Android pixel order, and writes
	 * it as a quality-90 JPEG to snapshot.jpg in the preferences' files directory.
	 */
	public final void saveScreenshot(final int w, final int h, final GL10 gl) {
		// Two int arrays of w*h are needed; at 1024 x 1024 each takes 4 MiB, and the caller
		// catches OutOfMemoryError.
		int[] b = new int[w * h];
		int[] bt = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		// Swap red and blue and flip the image vertically
		for (int i = 0, k = 0; i < h; i++, k++) {
			// Red and blue bytes trade places, and rows are written in reverse because GL rows
			// start at the bottom. For example, 0xFF112233 becomes 0xFF332211. k always equals i.
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				int pb = (pix>>16)&0xff;
				int pr = (pix<<16)&0x00ff0000;
				int pix1 = (pix&0xff00ff00) | pr | pb;
				bt[(h - k - 1) * w + j] = pix1;
			}
		}

		// The bitmap is created as RGB 565, which drops alpha and reduces colour depth before
		// compression.
		Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(SettingsManager.getInstance().preferences.filesDir + "/snapshot.jpg");
			sb.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// The bitmap is recycled even when writing failed, and the stream is closed afterwards.
		sb.recycle();
		try {
			if (out != null) {
				out.close();
			}

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Draws the game into a temporary 1024 x 1024 RGB 565 framebuffer object and reads it with
	 * saveScreenshot. It then deletes the buffers and binds the default framebuffer again, so
	 * drawing returns to the screen.
	 */
	public final void captureSnapshot(final GL10 gl) {
		try {
			// Render the finished puzzle into an offscreen 1024x1024 framebuffer
			GL11ExtensionPack gl11ep = (GL11ExtensionPack) gl;
			int[] g = new int[1];
			gl11ep.glGenFramebuffersOES(1, g, 0);
			int frameBuffer = g[0];
			gl11ep.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, frameBuffer);
			g = new int[1];
			gl11ep.glGenRenderbuffersOES(1, g, 0);
			int renderBuffer = g[0];
			gl11ep.glBindRenderbufferOES(GLES11Ext.GL_RENDERBUFFER_OES, renderBuffer);
			gl11ep.glRenderbufferStorageOES(GLES11Ext.GL_RENDERBUFFER_OES, GLES11Ext.GL_RGB565_OES, 1024, 1024);
			gl11ep.glFramebufferRenderbufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES, GLES11Ext.GL_RENDERBUFFER_OES, renderBuffer);
			
			int r = gl11ep.glCheckFramebufferStatusOES(GLES11Ext.GL_FRAMEBUFFER_OES);
			// An incomplete framebuffer is unbound and deleted before throwing, so the screen
			// framebuffer is bound again.
			if (r != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES) {
				gl11ep.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
				gl11ep.glDeleteFramebuffersOES(1, new int[]{frameBuffer}, 0);
				gl11ep.glDeleteRenderbuffersOES(1, new int[]{renderBuffer}, 0);
				throw new RuntimeException("Framebuffer is not complete: " + Integer.toHexString(r));
			}

			game.renderOffscreen(textures);

			GLES10.glFlush();
			try {
				saveScreenshot(1024, 1024, gl);
			} catch (OutOfMemoryError e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			gl11ep.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, frameBuffer);
			gl11ep.glBindRenderbufferOES(GLES11Ext.GL_RENDERBUFFER_OES, renderBuffer);

			gl11ep.glDeleteFramebuffersOES(1, new int[]{frameBuffer}, 0);
			gl11ep.glDeleteRenderbuffersOES(1, new int[]{renderBuffer}, 0);
			// Binding 0 returns drawing to the window surface.
			gl11ep.glBindFramebufferOES(GLES11Ext.GL_FRAMEBUFFER_OES, 0);

		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	// This is called when the app is backgrounded
	@Override
	public void onPause() {
		// Runs on the UI thread. super.onPause pauses the GL thread and waits for it before the
		// puzzle and its progress are saved.
		super.onPause();
		paused = true;

		// Save progress of the puzzle that's currently open
		PageView game = this.game;
		Context ctx = getContext();
		Puzzle puzzle = game.puzzle;
		if (puzzle != null) {
			puzzle.save(ctx, Clock.elapsed, SettingsManager.getInstance().getSelectedPuzzle(ctx), SettingsManager.getInstance().catalog.difficulty);
			SettingsManager settings = SettingsManager.getInstance();
			app.puzzle.data.Puzzle entry = SettingsManager.getInstance().getSelectedPuzzle(ctx);
			int difficulty = SettingsManager.getInstance().catalog.difficulty;
			Puzzle current = game.puzzle;
			// Each join removes one cluster, so the cluster count gives the progress
			float total = current.columns * current.rows;
			// For example, a 4 x 3 puzzle with 4 clusters left gives (12-4)*100/11 = 72.7, stored
			// as 72; a single cluster gives 100.
			float percent = (total - current.groups.size()) * 100.0f / (total - 1.0f);
			long time = Clock.elapsed;
			// Counted once: the first pause after the solve takes it off the recent list below.
			if (percent == 100.0f && settings.catalog.recentPuzzles.contains(entry.puzzleId + ":" + difficulty)) {
				settings.preferences.puzzlesSolved++;
			}
			PuzzleCatalog catalog = settings.catalog;
			// The integer progress and the game time in ms are written for this difficulty.
			int progress = (int) percent;
			entry.setScore(progress, difficulty);
			int elapsedMillis = (int) time;
			entry.setMoves(elapsedMillis, difficulty);
			boolean superSize = entry.superSize;
			PieceState[] states = entry.pieceStates;
			// At a score of 100, lastPlacement keeps the smallest time seen: it is set when unset
			// (-1) or larger than now. Hints is then set to 100.
			if (states[superSize ? 0 : difficulty].score == 100) {
				if (states[superSize ? 0 : difficulty].lastPlacement > time || states[superSize ? 0 : difficulty].lastPlacement == -1) {
					states[superSize ? 0 : difficulty].lastPlacement = elapsedMillis;
				}
				entry.setHints(100, difficulty);
			} else {
				entry.setScore(progress, difficulty);
				entry.setMoves(elapsedMillis, difficulty);
			}
			boolean superSizeNow = entry.superSize;
			PieceState[] currentStates = entry.pieceStates;
			// Hints is raised to the current progress whenever the stored score exceeds it.
			if (currentStates[superSizeNow ? 0 : difficulty].score > currentStates[superSizeNow ? 0 : difficulty].hints) {
				entry.setHints(progress, difficulty);
			}
			if (percent == 100.0f) {
				String key = entry.puzzleId + ":" + difficulty;
				catalog.recentPuzzles.remove(key);
			}
		}
	}

	// This is called when the app is foregrounded
	@Override
	public void onResume() {
		// The GL thread is still paused here. With the EGL context kept, onSurfaceCreated may not
		// run again, so lastTick is reset now or the first frame would count the time away.
		Clock.lastTick = System.currentTimeMillis();
		super.onResume();

		paused = false;
		PageView game = this.game;
		// Two input lists are guaranteed: one is filled by the UI thread while the GL thread reads
		// the other. The UI thread starts on the first list, and the resting state replaces any
		// unfinished drag, rotation or scroll.
		if (game.drawQueues.size() == 0) {
			game.drawQueues.add(new ArrayList<>());
			game.drawQueues.add(new ArrayList<>());
		} else if (game.drawQueues.size() == 1)
			game.drawQueues.add(new ArrayList<>());

		game.currQueue = 0;

		// The opening animation and the finish sequence go on where they were.
		if (game.gestureState != 2 && game.gestureState < 7)
			game.gestureState = 1;
	}

}
