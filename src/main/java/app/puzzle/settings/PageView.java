/*
 * Lays out and draws a zoomable puzzle page with OpenGL ES 1.0. layoutPage sizes pageBounds and
 * the fit, full, preview and starting view rectangles from the page size and the screen aspect.
 * onTouch pans and pinch-zooms viewRect from a snapshot taken at touch-down, and on release it
 * computes a rectangle to bring the view back inside pageBounds. draw turns viewRect into an
 * orthographic projection and draws the background, the puzzle, optional menu and tween passes,
 * and the scroll bars. Gesture commands go into whichever of two lists currQueue selects, under a
 * lock.
 */
package app.puzzle.settings;

import android.opengl.GLES10;

import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.geometry.GridSpec;
import app.graphics.ControlPanel;
import app.graphics.FrameMeshBuffers;
import app.graphics.QuadRenderer;
import app.graphics.TimedFader;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.render.TextureSource;
import app.puzzle.render.TextureState;
import app.puzzle.render.piece.Puzzle;

import java.util.ArrayList;

public class PageView {
   /**
    * Pass ids handed to renderPasses.draw for the menu pass and the tween pass.
    */
   private static final int RENDERMODE_MENU = 2;
   private static final int RENDERMODE_TWEEN = 3;
   /**
    * Values of gestureState: onTouch sets 6 on touch-down and 1 on release, and it applies move
    * events only while the value is 6.
    */
   private static final int TOUCHSTATE_IDLE = 1;
   private static final int TOUCHSTATE_PREPAREDRAG = 6;
   // app model
   public final ControlPanel layoutState;
   public QuadRenderer renderPasses;
   public Puzzle puzzle;
   public TimedFader scrollBars;
   
   // page drawing resources  
   public TextureSource shadowTexture;
   public TextureSource edgeTexture;
   public TextureSource highlightTexture;
   public TextureSource cornerTexture;
   public TextureSource frameTexture;
   public FrameMeshBuffers quadBuffers;  // background quad buffers
   public ColorSwatch backgroundColor;
   public boolean pagesVisible = true;
   public boolean smoothScroll = true;
   public float touchX;
   public float touchY;
   public float dragStartX;
   public float dragStartY;
   public boolean blockPieces;
   public float stateTime; 
   public boolean flashJoining = true;
   public boolean twoPageMode = false;
   
   /**
    * Starts at 2, which is neither touch state, so moves are ignored until a touch-down arrives.
    * The value is also passed to puzzle.drawAll and snapAndMerge.
    */
   public int gestureState = 2;  
   /**
    * viewRect is the visible area in view units. It defines the projection in draw and the
    * screen-to-view mapping in toViewX and toViewY.
    */
   public final BoundingBox viewRect = new BoundingBox(0,0,0,0);
   /**
    * pageBounds is a square at origin 0 that layoutPage scales by the layout factor. Views are
    * kept inside it.
    */
   public final BoundingBox pageBounds = new BoundingBox(0,0,0,0);
   public final BoundingBox centeredPage = new BoundingBox(0,0,0,0);
   public final BoundingBox previewRect = new BoundingBox(0,0,0,0);
   public float pageWidthPx = 0;
   public float pageHeightPx = 0;

   /**
    * fitRect is the screen-shaped rect fitted to pageBounds, and fullRect is the fixed 264- or
    * 396-unit view. touchDownRect is the viewRect snapshot that zoom and pan are measured from.
    */
   public final BoundingBox fitRect = new BoundingBox(0,0,0,0);
   public final BoundingBox fullRect = new BoundingBox(0,0,0,0);
   public final BoundingBox touchDownRect = new BoundingBox(0,0,0,0);
   /**
    * Clock.elapsed when onTouch last computed a clampedRect to return to. It starts far in the
    * past.
    */
   public float zoomStartTime = -10000;
   /**
    * zoomFrom is the view at the start of that return, while clampedRect is its target.
    */
   public final BoundingBox zoomFrom = new BoundingBox(0,0,0,0); 
   public final BoundingBox clampedRect = new BoundingBox(0,0,0,0);

   /**
    * Two command lists. The queue methods append only to drawQueues.get(currQueue).
    */
   public final ArrayList<ArrayList<GridSpec>> drawQueues;
   public int currQueue;
   
   public PageView(ControlPanel controlPanel) {
     layoutState = controlPanel;
     // Two queues; currQueue picks the one that receives new commands.
     drawQueues = new ArrayList<ArrayList<GridSpec>>();
     drawQueues.add(new ArrayList<GridSpec>());
     drawQueues.add(new ArrayList<GridSpec>());
     currQueue = 0;
   }
   
   /**
    * Scales screen pixels to view units and offsets by the view origin, e.g. view width 500 at x
    * 100 on a 1000 px screen maps touch 400 to 500/1000*400+100 = 300.
    */
   public float toViewX(float touchX) {
     return viewRect.width / ScreenMetrics.width * touchX + viewRect.x;
   }

   public float toViewY(float touchY) {
     return viewRect.height / ScreenMetrics.height * touchY + viewRect.y;
   }

   
   /**
    * Queues command kind 7 carrying both screen and view coordinates of the focus, so the consumer
    * needs no viewRect at that moment.
    */
   public void queueScaleGesture(int phase, float screenX, float screenY, float zoom) {
     GridSpec newCmd = new GridSpec(7, phase, screenX, screenY, toViewX(screenX), toViewY(screenY), zoom);
     // String literals are interned, so this lock is shared by every block that synchronizes on
     // the same literal.
     synchronized ("") {
       drawQueues.get(currQueue).add(newCmd);
     }
   }
    
   /**
    * Queues command kind 6 with phase 1 and a zoom of 1 at the touched point.
    */
   public void highlightAt(float screenX, float screenY) {
     GridSpec newCmd = new GridSpec(6, 1, screenX, screenY, toViewX(screenX), toViewY(screenY), 1);
     synchronized ("") {
       drawQueues.get(currQueue).add(newCmd);
     }
   }

   public void draw(TextureState t) {
     GLES10.glMatrixMode(GLES10.GL_PROJECTION);
     GLES10.glLoadIdentity();
     // glOrthof takes left, right, bottom, top, so viewRect.y maps to the bottom edge of the
     // viewport.
     GLES10.glOrthof(viewRect.x, viewRect.right(), viewRect.y, viewRect.bottom(), -1, 1);
     GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
     GLES10.glLoadIdentity();
    
     // render background quads
     quadBuffers.draw(t, highlightTexture.textureId);

     // The menu pass runs only in mode 2, and only when setPressState returns true for that mode.
     if (layoutState.mode == 2 &&
         renderPasses.setPressState(layoutState.mode)) {
       puzzle.setupRender(true, t, pagesVisible, shadowTexture.textureId, edgeTexture.textureId,
                                pagesVisible ? cornerTexture.textureId : 0,
                                pagesVisible ? frameTexture.textureId  : 0);
       renderPasses.draw(RENDERMODE_MENU, t);
     }
    
    // render the puzzle
    if (layoutState.mode != 3 ||
        renderPasses.setPressState(layoutState.mode)) {
      // The puzzle is skipped only in mode 3 when setPressState returns false.
      puzzle.drawAll(viewRect, gestureState, layoutState.edgeStyle, t,
                          pagesVisible, flashJoining, smoothScroll, 
                          shadowTexture.textureId, edgeTexture.textureId,
                          pagesVisible ? cornerTexture.textureId : 0,
                          pagesVisible ? frameTexture.textureId  : 0);
    }
      
    if ((layoutState.mode == 3 || 
          layoutState.mode == 1) &&
          renderPasses.setPressState(layoutState.mode)) {
       GLES10.glMatrixMode(GLES10.GL_PROJECTION);
       GLES10.glLoadIdentity();
       // Projection and modelview are reset before and after the tween pass, so both it and the
       // scroll bar step start from the viewRect projection with identity modelview.
       GLES10.glOrthof(viewRect.x, viewRect.right(), viewRect.y, viewRect.bottom(), -1, 1);
       GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
       GLES10.glLoadIdentity();
       
       puzzle.setupRender(true, t, pagesVisible, 
                                           shadowTexture.textureId, 
                                           edgeTexture.textureId,
                                           pagesVisible ? cornerTexture.textureId : 0,
                                           pagesVisible ? frameTexture.textureId  : 0);
       renderPasses.draw(RENDERMODE_TWEEN, t);
       
       GLES10.glMatrixMode(GLES10.GL_PROJECTION);
       GLES10.glLoadIdentity();
       GLES10.glOrthof(viewRect.x, viewRect.right(), viewRect.y, viewRect.bottom(), -1, 1);
       GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
       GLES10.glLoadIdentity();
    }
  
    // render scroll bars in unit coordinates while they are not fully faded out
    if (scrollBars.alpha != 0) {
       GLES10.glMatrixMode(GLES10.GL_PROJECTION);
       GLES10.glLoadIdentity();
       // Scroll bars use a unit square projection, independent of zoom and pan.
       GLES10.glOrthof(0, 1, 0, 1, -1, 1);
       GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
       GLES10.glLoadIdentity();
       scrollBars.renderScrollbars(t);
    }
   }
    
  // render off-screen page preview
   public void renderOffscreen(TextureState t) {
     // setup & render  
     float oldX = viewRect.x;
     // viewRect is saved field by field because previewRect is copied into the same object.
     float oldY = viewRect.y;
     float oldWidth = viewRect.width;
     float oldHeight = viewRect.height;
     viewRect.set(previewRect);
     // The preview always renders into a 1024x1024 viewport, whatever the screen size.
     GLES10.glViewport(0,0,1024,1024);
     GLES10.glMatrixMode(GLES10.GL_PROJECTION);
     GLES10.glLoadIdentity();
     GLES10.glOrthof(viewRect.x, viewRect.right(), viewRect.y, viewRect.bottom(), -1, 1);
     GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
     GLES10.glLoadIdentity();
     // As in draw, corner and frame textures exist only when pages are visible.
     puzzle.drawPreview(viewRect, t, pagesVisible, shadowTexture.textureId, edgeTexture.textureId,
                              pagesVisible ? cornerTexture.textureId : 0, pagesVisible ? frameTexture.textureId : 0);
     // viewRect is restored before the projection is rebuilt, so the restored projection matches
     // the on-screen view.
     viewRect.x = oldX;
     viewRect.y = oldY;
     viewRect.width = oldWidth;
     viewRect.height = oldHeight;
     
     // restore to normal
     GLES10.glViewport(0, 0, (int)ScreenMetrics.width, (int)ScreenMetrics.height);
     GLES10.glMatrixMode(GLES10.GL_PROJECTION);
     GLES10.glLoadIdentity();
     GLES10.glOrthof(viewRect.x, viewRect.right(), viewRect.y, viewRect.bottom(), -1, 1);
     GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
     GLES10.glLoadIdentity();
   }

   /**
    * Derives every view rectangle from the page size in grid units (66 view units each), the
    * layout zoom choice and the scroll mode. Each call overwrites viewRect and zoomFrom.
    */
   public void layoutPage(float pageW, float pageH, int paperLayout, int scrollState) {
      int paperStretch;
      float screenRatio = (float) ScreenMetrics.height / ScreenMetrics.width;
      float worldWidth;
      float worldHeight;
      
      // get paper dimensions in pixels
      if (screenRatio > 1) {
        // The page width sets the world width on a portrait screen and the page height sets it
        // otherwise, with the other side following the screen aspect. On 1080x1920 with pageW 4:
        // 264 by 1920*264/1080 = 469.3.
        worldWidth = 66 * pageW;
        worldHeight = ScreenMetrics.height * worldWidth / ScreenMetrics.width;
      } else {
        worldHeight = 66 * pageH;
        worldWidth = ScreenMetrics.width * worldHeight / ScreenMetrics.height;
      }
      BoundingBox worldRect = new BoundingBox(0,0, 0,0);
      
      // apply zoom
      float t;
      // Layout zoom factor: 1.2, 1.3, and 1.4 for any other value.
      if (paperLayout == 0)
        t = 1.2f;
      else if (paperLayout == 1)
        t = 1.3f;
      else
        t = 1.4f;
        
      // Stretching applies only in two-page mode with a page width of exactly 3 or 5. Those widths
      // also get fixed factors, and other widths multiply the layout factor by 1.5.
      paperStretch = !twoPageMode || (pageW != 3 && pageW != 5) ? 0 : 1;
      if (twoPageMode) {
         if (pageW == 3) {
            t = 2;
         }else if (pageW == 5) {
            t = 1.6f;
         }
         else { 
            t *= 1.5;
         }
      }
      // The square side is the longer world dimension, taken before scaling by t.
      pageBounds.setBounds(0,0, Math.max(worldWidth, worldHeight), Math.max(worldWidth, worldHeight));
      
      float candidateW;
      float candidateH;
      // Builds the largest screen-shaped rect inside that square. With the example, the screen
      // ratio 1.78 exceeds the page ratio 6/4, so the candidate is 264 by 469.3 and no clamp
      // applies.
      if ((float) ScreenMetrics.height / ScreenMetrics.width > pageH / pageW) {
        // machine taller relative to paper
        candidateH = pageBounds.height;
        candidateW = candidateH * ScreenMetrics.width / ScreenMetrics.height;
      } else {
        // paper taller (relative to machine)
        candidateW = pageBounds.width;
        candidateH = candidateW * ScreenMetrics.height / ScreenMetrics.width;
      }
      if (candidateW > pageBounds.width) {
        candidateW = pageBounds.width;
        candidateH = pageBounds.width * ScreenMetrics.height / ScreenMetrics.width;
      }
      if (candidateH > pageBounds.height) {
        candidateH = pageBounds.height;
        candidateW = pageBounds.height * ScreenMetrics.width / ScreenMetrics.height;
      }
      // From here on pageBounds is the scaled square, e.g. 469.3*1.2 = 563.2, while the candidate
      // keeps its unscaled size.
      pageBounds.setBounds(0,0, pageBounds.width * t, pageBounds.height * t);
      
      float sx, sy;
      // worldRect fills the scaled square along one side with the screen aspect, e.g.
      // 563.2*1080/1920 = 316.8 by 563.2.
      if ((float) ScreenMetrics.height / ScreenMetrics.width > pageH / pageW) {
        // machine taller relative to paper
        worldRect.setBounds(0, 0, pageBounds.height * ScreenMetrics.width / ScreenMetrics.height, pageBounds.height);
        if (twoPageMode) {
          // sx and sy give a view 396 units (two-page) or 264 units along one side, stretched to
          // the screen aspect.
          sy = 396 * ScreenMetrics.height / ScreenMetrics.width;
          sx = 396;
        } else {
          sy = 264 * ScreenMetrics.height / ScreenMetrics.width;
          sx = 264;
        }
      } else {
        // paper taller (relative to machine)
        worldRect.setBounds(0, 0, pageBounds.width, pageBounds.width * ScreenMetrics.height / ScreenMetrics.width);
        if (twoPageMode) {
          sx = 396 * ScreenMetrics.width / ScreenMetrics.height;
          sy = 396;
        } else {
          sx = 264 * ScreenMetrics.width / ScreenMetrics.height;
          sy = 264;
        }
      }
      // clampRect shrinks worldRect to the bounds if needed. Its position is overwritten by the
      // centering below.
      clampRect(worldRect);
      
      // The full view is shrunk the same way if the scaled page is smaller than it.
      if (sx > pageBounds.width) {
        sx = pageBounds.width;
        sy = pageBounds.width * ScreenMetrics.height / ScreenMetrics.width;
      }
      if (sy > pageBounds.height) {
        sy = pageBounds.height;
        sx = pageBounds.height * ScreenMetrics.width / ScreenMetrics.height;
      }
      
      // center the world rect on the page
      worldRect.x = (pageBounds.width / 2) - (worldRect.width / 2);
      worldRect.y = (pageBounds.height / 2) - (worldRect.height / 2);
      
      // All rectangles are centered in pageBounds. The initial view and the zoom origin are the
      // unscaled candidate.
      fitRect.set(worldRect);
      fullRect.setBounds((pageBounds.width / 2) - (sx / 2),
                      (pageBounds.height / 2) - (sy / 2), 
                      sx, sy);
      zoomFrom.setBounds((pageBounds.width / 2) - (candidateW / 2),
                      (pageBounds.height / 2) - (candidateH / 2), 
                      candidateW, candidateH);
      viewRect.setBounds(
                (pageBounds.width / 2) - (candidateW / 2),
                (pageBounds.height / 2) - (candidateH / 2), 
                candidateW, candidateH);
      
      // Scroll state 0 without stretching keeps the candidate, 1 or stretching uses the fitted
      // world rect, and 2 uses the full view. Any other value leaves clampedRect as it was.
      if (scrollState == 0 && paperStretch == 0) {
        clampedRect.setBounds(
             (pageBounds.width / 2) - (candidateW / 2),
             (pageBounds.height / 2) - (candidateH / 2), 
             candidateW, candidateH);
      } else if (scrollState == 1 || paperStretch == 1) {
        clampedRect.set(worldRect);
      } else if (scrollState == 2) {
        clampedRect.setBounds(
            (pageBounds.width / 2) - (sx / 2),
            (pageBounds.height / 2) - (sy / 2), 
            sx, sy);
      }
      
      // On a portrait screen the width comes from the page height by the screen aspect and the
      // height is fixed. Otherwise the width is the page width and the height is scaled.
      if (ScreenMetrics.width < ScreenMetrics.height) {
         pageWidthPx = pageBounds.height * ScreenMetrics.width / ScreenMetrics.height;
         if (twoPageMode)
           pageHeightPx = 396;
         else 
           pageHeightPx = 264;
      } else {
         pageWidthPx = pageBounds.width;
         if (twoPageMode)
           pageHeightPx = 396 * ScreenMetrics.width / ScreenMetrics.height;
         else 
           pageHeightPx = 264 * ScreenMetrics.width / ScreenMetrics.height;
      }
      
      // The unscaled world area, centered in the scaled bounds.
      centeredPage.setBounds((pageBounds.width  - worldWidth) / 2, 
                             (pageBounds.height - worldHeight)/ 2, 
                             worldWidth, worldHeight);      
      // The exact page area, 66 units per grid cell, centered. renderOffscreen draws this.
      previewRect.setBounds((pageBounds.width  - (66 * pageW)) / 2, 
                            (pageBounds.height - (66 * pageH))/ 2, 
                             66 * pageW, 66 * pageH);      
   }
   
   /**
    * Action 3 starts a gesture, action 4 moves it, and any other code ends it. Coordinates x and y
    * are screen pixels.
    */
   public void onTouch(float focusX, float focusY, float x, float y, int actionCode, float newZoom) {
     if (actionCode == 3) {
        gestureState = TOUCHSTATE_PREPAREDRAG;
        scrollBars.start();
        // Snap and merge run with the new drag state before the view snapshot is taken.
        puzzle.snapAndMerge(gestureState, pageBounds,layoutState.mode);
        dragStartX = x;
        dragStartY = y;
        touchX = focusX;
        touchY = focusY;
        // Zoom and pan in later moves are computed from this snapshot, not accumulated, so
        // rounding does not drift.
        touchDownRect.set(viewRect);
     }  else if (actionCode == 4) {     
       // Moves without a preceding touch-down are ignored.
       if (gestureState != TOUCHSTATE_PREPAREDRAG)
         return;
       // Caps zoom-in so the shorter-screen dimension of the view never drops below 400 units
       // (two-page) or 150 units. E.g. a width of 300 at zoom 3 gives 100 < 150, so zoom becomes
       // 300/150 = 2.
       float maxZoom = 400;
       if (twoPageMode) {
         if (ScreenMetrics.width < ScreenMetrics.height) {
           // device portrait
           if (touchDownRect.width / newZoom < maxZoom) newZoom = touchDownRect.width / maxZoom;
         } else if (touchDownRect.height / newZoom < maxZoom) newZoom = touchDownRect.height / maxZoom;
       }else {
         maxZoom = 150;
         if (ScreenMetrics.width < ScreenMetrics.height) {
           // screen portrait
           if (touchDownRect.width / newZoom < maxZoom) newZoom = touchDownRect.width / maxZoom;
         } else if (touchDownRect.height / newZoom < maxZoom) newZoom = touchDownRect.height / maxZoom;  
       }
       viewRect.width = touchDownRect.width / newZoom;
       viewRect.height = touchDownRect.height / newZoom;
       // Finger travel in pixels becomes view units at the new scale.
       float partVelX = viewRect.width / ScreenMetrics.width * (x - dragStartX);
       float partVelY = viewRect.height / ScreenMetrics.height * (y - dragStartY);
       // The focus point is subtracted from touchDownRect.x, so it is used in view units. The
       // origin moves by (focus - origin)*(1 - 1/zoom), keeping that point fixed, then by the pan.
       // Zoom 2 with a focus 100 units in shifts x by 50.
       viewRect.x = touchDownRect.x - (touchX - touchDownRect.x) * (1.0f / newZoom - 1) - partVelX;
       viewRect.y = touchDownRect.y - (touchY - touchDownRect.y) * (1.0f / newZoom - 1) - partVelY;     
     } else {
        // Release: the scroll bars fade and the gesture goes idle. The view is only corrected if
        // it crosses pageBounds.
        scrollBars.hide();
        gestureState = TOUCHSTATE_IDLE;
        // the view left the page bounds: compute the rect to animate back to
        if (viewRect.x < pageBounds.x || viewRect.right() > pageBounds.right() ||
            viewRect.y < pageBounds.y || viewRect.bottom() > pageBounds.bottom()) {
          // The return starts from the current view, and the target is shrunk to fit
          // proportionally along the screen's longer axis.
          zoomFrom.set(viewRect);
          clampedRect.set(viewRect);
          // make sure we fit proportionately
          if (ScreenMetrics.height > ScreenMetrics.width) {
            // fit to height
            if (clampedRect.height > pageBounds.height) {
              float clampRatio = pageBounds.height / clampedRect.height;
              clampedRect.height = pageBounds.height;
              clampedRect.width *= clampRatio;
            }
          } else {
            // fit to width
            if (clampedRect.width > pageBounds.width) {
              float clampRatio = pageBounds.width / clampedRect.width;
              clampedRect.width = pageBounds.width;
              clampedRect.height *= clampRatio;
            }
          }
          // only constrain if there is slack
          if (clampedRect.width != pageBounds.width && clampedRect.height != pageBounds.height) {
            // If the clamped size is not exactly the page size in either dimension, its edges are
            // pushed inside. The right and bottom checks run last, so they win when the rect still
            // overflows both sides.
            if (clampedRect.x < pageBounds.x) {
              clampedRect.x = pageBounds.x;
            }
            if (clampedRect.right() > pageBounds.right())
              clampedRect.x = pageBounds.right() - clampedRect.width;
            if (clampedRect.y < pageBounds.y) {
              clampedRect.y = pageBounds.y;
            }
            if (clampedRect.bottom() > pageBounds.bottom())
              clampedRect.y = pageBounds.bottom() - clampedRect.height;
          } else {
            // If either dimension matches the page, the rect is centered instead.
            clampedRect.x = pageBounds.width/2 - clampedRect.width/2;
            clampedRect.y = pageBounds.height/2 - clampedRect.height/2;
          } 
          // Marks when the return toward clampedRect began.
          zoomStartTime = Clock.elapsed;
        }
     }
   }
   
   /**
    * Shrinks the frame to fit pageBounds while keeping the screen aspect, then shifts it inside
    * the square from 0 to the page size. The width clamp resets the height, and the height clamp
    * may then reset the width.
    */
   public final void clampRect(BoundingBox frame) {
      if (frame.width > pageBounds.width) {
         frame.width = pageBounds.width;
         frame.height = pageBounds.width * ScreenMetrics.height / ScreenMetrics.width;
      }
      if (frame.height > pageBounds.height) {
         frame.height = pageBounds.height;
         frame.width = pageBounds.height * ScreenMetrics.width / ScreenMetrics.height;
      }
      
      // Position is clamped against 0 rather than pageBounds.x. Layoutpage always sets both
      // origins to 0.
      if (frame.x < 0) frame.x = 0;
      if (frame.y < 0) frame.y = 0;
      if (frame.x + frame.width > pageBounds.width) 
        frame.x = pageBounds.width - frame.width;
      if (frame.y + frame.height > pageBounds.height)
        frame.y = pageBounds.height - frame.height;
   }  

}
