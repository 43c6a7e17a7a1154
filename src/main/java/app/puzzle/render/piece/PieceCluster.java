/*
 * Moves, animates and draws a set of joined pieces as one unit, working on piece centres with
 * 66-unit cells. The constructor builds a one-piece cluster and schedules an intro from the
 * piece's centre to a random spot in labelBounds, outside the grid area, with an optional
 * quarter-turn. updateAnimation interpolates inside that time window and commits the end state
 * once afterwards. tryMerge joins another cluster whose piece sits near a grid neighbour's
 * expected spot.
 */
package app.puzzle.render.piece;

import android.opengl.GLES10;
import android.opengl.GLES11;

import app.geometry.BoundingBox;
import app.geometry.Clock;
import app.geometry.DragState;
import app.geometry.TileKey;
import app.puzzle.render.TextureState;
import app.puzzle.settings.ScreenMetrics;

import app.util.CommonUtils;
import app.anim.Easing;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of connected pieces.
 */
public class PieceCluster {

    /**
     * pieces.get(0) is the anchor that isAtPosition tests. During the intro, the rotation and
     * drag-start lists hold one entry per piece in this same order.
     */
    public final List<Piece> pieces = new ArrayList<>();
    public float originX = 0.0F;
    public float originY = 0.0F;
    public float startScale = 0.0F;
    public float endScale = 0.0F;
    public boolean animating = false;
    /**
     * An empty startRotations tells updateAnimation to skip rotation; the list is cleared once the
     * intro ends.
     */
    public final ArrayList<Float> startRotations = new ArrayList<>();
    public final ArrayList<Float> endRotations = new ArrayList<>();
    public float progress = 0.0F;
    public final ArrayList<Float> dragStartX = new ArrayList<>();
    public final ArrayList<Float> dragStartY = new ArrayList<>();
    /**
     * Holds the intro destination; after the intro it is reset to the cluster's centre.
     */
    public float targetX = 0.0F;
    public float targetY = 0.0F;
    public float touchStartX = 0.0F;
    public float touchStartY = 0.0F;
    /**
     * When positive, draw uses it as the colour and switches the texture environment before
     * drawing pieces.
     */
    public float alpha = 0.0F;
    public float joinTime = -500.0F;

    public PieceCluster(int col, int row, int width, int height,

                        TileKey tile, BoundingBox labelBounds, boolean shuffle) {

        final float pixelsPerPiece = 66.0F;
        final float halfPixels = 33.0F;

        Piece initial = new Piece(col, row, width, height, tile, labelBounds);
        pieces.add(initial);

        // Random position within label bounds (with margin)
        float posX = (labelBounds.width - pixelsPerPiece) * (float) Math.random() + labelBounds.x + halfPixels;
        // Both coordinates fall in [origin + 33, origin + size - 33). For example, with
        // labelBounds.x 0 and width 600, posX lies between 33 and 567.
        float posY = (labelBounds.height - pixelsPerPiece) * (float) Math.random() + labelBounds.y + halfPixels;

        // Grid bounds for overlap check
        float gridLeft = (labelBounds.x + labelBounds.width / 2.0F) - (width * pixelsPerPiece) / 2.0F;
        // The grid box is width x height cells centred in labelBounds. For example, 8 columns in a
        // 600-wide box give 528 units, from 36 to 564.
        float gridRight = gridLeft + width * pixelsPerPiece;
        float gridTop = (labelBounds.y + labelBounds.height / 2.0F) - (height * pixelsPerPiece) / 2.0F;
        float gridBottom = gridTop + height * pixelsPerPiece;

        // Avoid spawning piece on top of the grid
        while (!labelBounds.contains(posX, posY)
                || (gridLeft <= posX && posX <= gridRight && gridTop <= posY && posY <= gridBottom)) {
            // Positions are redrawn until the point lies outside the grid box, with edges counting
            // as inside. If the grid covers the whole reachable area on both axes, this never
            // ends.
            posX = (labelBounds.width - pixelsPerPiece) * (float) Math.random() + labelBounds.x + halfPixels;
            posY = (labelBounds.height - pixelsPerPiece) * (float) Math.random() + labelBounds.y + halfPixels;
        }

        // Random rotation
        float rotation = shuffle ? (int) (Math.random() * 1000.0) % 4 * 90.0F : 0.0F;

        // (int)(random * 1000) % 4 is 0 to 3, so rotation is 0, 90, 180 or 270. For example, 637
        // gives 1, which is 90 degrees.
        dragStartX.add(initial.centerX);
        dragStartY.add(initial.centerY);
        originX = initial.centerX;
        originY = initial.centerY;
        targetX = posX;
        targetY = posY;
        startRotations.add(0.0F);
        endRotations.add(rotation);
        // startScale and endScale are compared with Clock.elapsed in updateAnimation as the
        // animation's start and end time.
        startScale = ScreenMetrics.introDelay;
        endScale = startScale + ScreenMetrics.introDuration;
    }

    public void draw(BoundingBox viewport, int code, boolean forceShow, TextureState texState, boolean drawAlpha, boolean isTip) {
        if (!isDrawable(code)) {
            return;
        }
        // A negative margin widens the viewport, so pieces up to 50 units beyond its edges still
        // count.
        if (intersects(viewport, -50.0F) || forceShow) {
            if (alpha > 0.0F && drawAlpha) {
                texState.setTextureEnabled(33984, true);
                GLES10.glColor4f(alpha, alpha, alpha, 1.0F);
                GLES11.glTexEnvi(8960, 34161, 260);
            }

            for (Piece p : pieces) {
                p.draw(p.centerX, p.centerY, texState, isTip);
            }

            if (alpha > 0.0F && drawAlpha) {
                GLES11.glTexEnvi(8960, 34161, 8448);
                GLES10.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            }
        }
    }

    /**
     * Looks for a pair a, b with equal angles whose grid cells are neighbours in one of four
     * directions, turned by a.angle / 90; with angle 180 and dir 1, neighborDir is 3. b must lie
     * within 25 of a's centre plus 66 along that direction. If that direction is +x, a at (100,
     * 100) and b at (180, 110) are about 17.2 apart, so they merge.
     */
    public boolean tryMerge(PieceCluster other, DragState dragState) {
        for (Piece a : pieces) {
            for (Piece b : other.pieces) {
                // dragState holds the found offset and is reset for each pair, so the caller's
                // pressed, downX and downY are overwritten whether or not a merge happens.
                dragState.pressed = false;
                dragState.downX = 0.0F;
                dragState.downY = 0.0F;
                if (b.angle == a.angle) {
                    for (int dir = 0; dir < 4; ++dir) {
                        if (a.gridX == b.gridX + Piece.DIR_X_INV[dir]
                                && a.gridY == b.gridY + Piece.DIR_Y_INV[dir]) {
                            int neighborDir = (int) (a.angle / 90.0F + (float) dir) % 4;
                            float targetX = a.centerX + Piece.DIR_X[neighborDir] * 66.0F;
                            float targetY = a.centerY + Piece.DIR_Y[neighborDir] * 66.0F;
                            float dx = b.centerX - targetX;
                            float dy = b.centerY - targetY;
                            if ((float) Math.sqrt(dx * dx + dy * dy) < 25.0F) {
                                dragState.downX = dx;
                                dragState.downY = dy;
                                dragState.pressed = true;
                                break;
                            }
                        }
                    }
                }

                if (dragState.pressed) {
                    // The other cluster's pieces are appended and shifted by minus the offset, so
                    // b lands exactly on its target. The other cluster's own list is left as it
                    // was.
                    pieces.addAll(other.pieces);
                    for (Piece p : other.pieces) {
                        p.move(-dragState.downX, -dragState.downY);
                    }
                    joinTime = Clock.elapsed;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a box around all centres, grown by 33 on each side. For example, one piece at (100,
     * 200) gives x 67, y 167 and a size of 66 by 66.
     */
    public final BoundingBox getBounds() {
        float minX = 10000.0F, maxX = -10000.0F, minY = 10000.0F, maxY = -10000.0F;
        for (Piece p : pieces) {
            minX = Math.min(p.centerX, minX);
            maxX = Math.max(p.centerX, maxX);
            minY = Math.min(p.centerY, minY);
            maxY = Math.max(p.centerY, maxY);
        }
        float left = minX - 33.0F;
        float top = minY - 33.0F;
        return new BoundingBox(left, top, maxX + 33.0F - left, maxY + 33.0F - top);
    }

    /**
     * Checks only the anchor, with exact equality. With gridWidth 4, gridX 0 and a label centre x
     * of 300, x must be 300 + (0.5 - 2) * 66 = 201. With gridHeight 4 and gridY 0, y must be the
     * label centre y + 99.
     */
    public boolean isAtPosition(int gridWidth, int gridHeight, BoundingBox labelBounds) {
        Piece anchor = pieces.get(0);
        float actualX = anchor.centerX;
        float posX = labelBounds.getCenterX() + (anchor.gridX + 0.5F - gridWidth * 0.5F) * 66.0F;
        if (actualX == posX) {
            double actualY = anchor.centerY;
            double offsetY = (double) ((float) gridHeight / 2.0F - anchor.gridY);
            double posYOffset = offsetY - 0.5;
            double labelCenterY = labelBounds.getCenterY();
            double posY = posYOffset * 66.0 + labelCenterY;
            if (actualY == posY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when any centre lies strictly inside bounds shrunk by margin on every side.
     * With margin 66 and bounds x 0, width 500, centreX must be in (66, 434). An empty cluster
     * gives false.
     */
    public boolean intersects(BoundingBox bounds, float margin) {
        for (Piece p : pieces) {
            if ((p.centerX - margin > bounds.x)
                    && (p.centerX + margin < bounds.x + bounds.width)
                    && (p.centerY - margin > bounds.y)
                    && (p.centerY + margin < bounds.y + bounds.height)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Before startScale, with no intro running, nothing moves and false is returned. Inside the
     * window it also returns false; only the first call after the window closes returns true.
     */
    public boolean updateAnimation() {
        boolean wasAnimating = false;
        if (Clock.elapsed < endScale && Clock.elapsed >= startScale) {
            animating = true;
            for (int i = 0; i < pieces.size(); ++i) {
                Piece p = pieces.get(i);
                // The time fraction goes through Easing.moveCurve. For example, with start 1.0,
                // end 1.5 and elapsed 1.25, 0.5 is passed in.
                float eased = Easing.moveCurve((Clock.elapsed - startScale) / (endScale - startScale));
                // If the curve value is below the previous frame's, the pieces jump straight to
                // the end state.
                if (progress > eased) {
                    eased = 1.0F;
                }
                float rot = p.angle;
                float x = p.centerX;
                float y = p.centerY;
                if (startRotations.size() != 0) {
                    rot = startRotations.get(i) + (endRotations.get(i) - startRotations.get(i)) * eased;
                    float rotDelta = (endRotations.get(i) - startRotations.get(i)) * eased;
                    float[] rotated = Easing.rotatePoint(dragStartX.get(i), dragStartY.get(i), originX, originY, -rotDelta * 2.0F * (float) Math.PI / 360.0F);
                    x = rotated[0];
                    y = rotated[1];
                }
                x = CommonUtils.interpolate(targetX, originX, eased, x);
                y = CommonUtils.interpolate(targetY, originY, eased, y);
                p.centerX = x;
                p.centerY = y;
                p.angle = (short) (int) rot;
                progress = eased;
            }
        } else if (animating) {
            for (int i = 0; i < pieces.size(); ++i) {
                Piece p = pieces.get(i);
                float rot = p.angle;
                float x = p.centerX;
                float y = p.centerY;
                if (startRotations.size() != 0) {
                    // Applies the full rotation and the full translation by target minus origin; a
                    // resulting angle of 360 is stored as 0.
                    rot = startRotations.get(i) + (endRotations.get(i) - startRotations.get(i));
                    float rotDelta = endRotations.get(i) - startRotations.get(i);
                    float[] rotated = Easing.rotatePoint(dragStartX.get(i), dragStartY.get(i), originX, originY, -rotDelta * 2.0F * (float) Math.PI / 360.0F);
                    x = rotated[0];
                    y = rotated[1];
                }
                x += targetX - originX;
                y += targetY - originY;
                p.centerX = x;
                p.centerY = y;
                p.angle = (short) (int) rot;
                if (p.angle == 360.0F) {
                    p.angle = 0.0F;
                }
            }
            // Clearing the lists and zeroing endScale stop later calls from rotating again or
            // re-entering the window for any elapsed value of 0 or more.
            startRotations.clear();
            endRotations.clear();
            dragStartY.clear();
            // getCenterX/getCenterY return the bounding-box centre, so the target becomes the
            // cluster's centre.
            targetX = getCenterX();
            targetY = getCenterY();
            animating = false;
            endScale = 0.0F;
            endScale = 0.0F;
            wasAnimating = true;
        }
        return wasAnimating;
    }

    public PieceCluster() {}

    /**
     * Acts only when no centre is at least 66 inside bounds; each axis is then shifted so the
     * cluster's box overlaps bounds by 66. For example, a bounds right edge of 800 and a box
     * spanning 900 to 966 give dx = -166, so the box moves to 734..800.
     */
    public void nudgeAway(BoundingBox bounds) {
        if (!intersects(bounds, 66.0F)) {
            BoundingBox myBounds = getBounds();
            float dx = 0.0F;
            float dy = 0.0F;
            if (bounds.x > myBounds.right() - 66.0F) {
                dx = bounds.x - myBounds.right() + 66.0F;
            } else if (bounds.right() < myBounds.x + 66.0F) {
                dx = bounds.right() - myBounds.x - 66.0F;
            }
            if (bounds.y > myBounds.bottom() - 66.0F) {
                dy = bounds.y - myBounds.bottom() + 66.0F;
            } else if (bounds.bottom() < myBounds.y + 66.0F) {
                dy = bounds.bottom() - myBounds.y - 66.0F;
            }
            for (Piece p : pieces) {
                p.move(dx, dy);
            }
        }
    }

    /**
     * Clusters of two or more pieces always draw, and code 1 draws any cluster. Otherwise a lone
     * piece draws when its code is 3, or when both codes are 2. For example, code 2 with a piece
     * of code 3 passes through the last test.
     */
    public final boolean isDrawable(int code) {
        if (pieces.size() > 1) {
            return true;
        }
        if (code == 1) {
            return true;
        }
        if (code == 2 && pieces.get(0).code == 2) {
            return true;
        }
        return pieces.get(0).code == 3;
    }

    public float getCenterX() {
        return getBounds().getCenterX();
    }

    public float getCenterY() {
        return getBounds().getCenterY();
    }
}
