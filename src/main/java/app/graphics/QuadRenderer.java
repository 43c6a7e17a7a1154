/*
 * Holds the vertex data and fade state for one textured quad drawn over a bounding box, in one of
 * two looks. The pressed look is a rectangle sized from row and column in steps of 66. The normal
 * look is a square as tall as the box, centred across it, over a grey backing that fills the box.
 * draw picks the look from its dist argument and draws nothing while alpha is 0. The preview
 * button sets the expanded flag and the forward and back timestamps; this class only reads alpha
 * and pressedAlpha.
 */
package app.graphics;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.geometry.BoundingBox;
import app.puzzle.render.TextureState;

public class QuadRenderer {
    public ShortBuffer normalVertices;
    public ShortBuffer pressedVertices;
    public ShortBuffer shadowVertices;
    public ShortBuffer texCoords;
    public float alpha = 0.0f;
    /**
     * Start and end of the collapse (back) and expand (forward) windows on Clock.elapsed. Starting
     * a fresh window resets the other pair to 0.
     */
    public float backFrom = 0.0f;
    public float backTo = 0.0f;
    public float forwardFrom = 0.0f;
    public float forwardTo = 0.0f;
    public float previousAlpha = 0.0f;
    public float pressedAlpha = 0.0f;
    public int pressState = 1;
    public boolean expanded = false;

    /**
     * With open set, the quad starts fully visible and expanded; otherwise alpha 0 keeps draw from
     * issuing anything.
     */
    public QuadRenderer(int row, int column, BoundingBox bottom, boolean open) {
        buildVertices(row, column, bottom);
        if (open) {
            this.alpha = 1.0f;
            this.expanded = true;
        }
    }

    /**
     * Each buffer holds 16 bytes: four x, y pairs in strip order top-left, top-right, bottom-left,
     * bottom-right. Example: row 2 and column 1 give a pressed rectangle 132 by 66 centred on the
     * box. A box at x 0, y 0 with width 200 and height 80 gives a normal square spanning x 60..140
     * and y 0..80, with the shadow over the full box.
     */
    public final void buildVertices(int row, int column, BoundingBox box) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(16);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.pressedVertices = byteBuffer.asShortBuffer();
        short[] sArr = new short[8];
        float centerX = box.getCenterX();
        float f = ((float) row) * 66.0f;
        float f3 = f / 2.0f;
        sArr[0] = (short) ((int) (centerX - f3));
        f = box.getCenterY();
        float f4 = ((float) column) * 66.0f;
        float f5 = f4 / 2.0f;
        sArr[1] = (short) ((int) (f - f5));
        sArr[2] = (short) ((int) (box.getCenterX() + f3));
        sArr[3] = (short) ((int) (box.getCenterY() - f5));
        sArr[4] = (short) ((int) (box.getCenterX() - f3));
        sArr[5] = (short) ((int) (box.getCenterY() + f5));
        sArr[6] = (short) ((int) (box.getCenterX() + f3));
        sArr[7] = (short) ((int) (box.getCenterY() + f5));
        this.pressedVertices.put(sArr);
        ((Buffer) this.pressedVertices).flip();
        float f6 = box.height;
        float f7 = box.width - f6;
        float f8 = 2.0f;
        byteBuffer = ByteBuffer.allocateDirect(16);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.normalVertices = byteBuffer.asShortBuffer();
        sArr = new short[8];
        sArr[0] = (short) ((int) ((box.x + (f7 / f8)) + 0.0f));
        sArr[1] = (short) ((int) (box.y + 0.0f));
        sArr[2] = (short) ((int) ((box.x + (f7 / f8)) + f6));
        sArr[3] = (short) ((int) (box.y + 0.0f));
        sArr[4] = (short) ((int) ((box.x + (f7 / f8)) + 0.0f));
        sArr[5] = (short) ((int) (box.y + box.height));
        sArr[6] = (short) ((int) ((box.x + (f7 / f8)) + f6));
        sArr[7] = (short) ((int) (box.y + box.height));
        this.normalVertices.put(sArr);
        ((Buffer) this.normalVertices).flip();
        byteBuffer = ByteBuffer.allocateDirect(16);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.shadowVertices = byteBuffer.asShortBuffer();
        sArr = new short[8];
        sArr[0] = (short) ((int) (box.x + 0.0f));
        sArr[1] = (short) ((int) (box.y + 0.0f));
        sArr[2] = (short) ((int) ((box.x + box.width) + 0.0f));
        sArr[3] = (short) ((int) (box.y + 0.0f));
        sArr[4] = (short) ((int) (box.x + 0.0f));
        sArr[5] = (short) ((int) (box.y + box.height));
        sArr[6] = (short) ((int) ((box.x + box.width) + 0.0f));
        sArr[7] = (short) ((int) (box.y + box.height));
        this.shadowVertices.put(sArr);
        ((Buffer) this.shadowVertices).flip();
        ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(16);
        byteBuffer2.order(ByteOrder.nativeOrder());
        this.texCoords = byteBuffer2.asShortBuffer();
        // v is 1 on the top pair and 0 on the bottom pair, so the texture is flipped vertically
        // against the vertex order.
        this.texCoords.put(new short[]{(short) 0, (short) 1, (short) 1, (short) 1, (short) 0, (short) 0, (short) 1, (short) 0});
        ((Buffer) this.texCoords).flip();
    }

    /**
     * dist 2 draws the pressed rectangle at pressedAlpha. Any other value draws the grey shadow
     * untextured, then the square textured, both at alpha. The alpha check guards both paths, so
     * the pressed rectangle is skipped whenever alpha is 0, even if pressedAlpha is above 0.
     */
    public void draw(int dist, TextureState tex) {
        if (this.alpha != 0.0f) {
            tex.setClientArrayState(GLES10.GL_TEXTURE0, true);
            if (dist == 2) {
                GLES10.glColor4f(1.0f, 1.0f, 1.0f, this.pressedAlpha);
                GLES10.glVertexPointer(2, GLES10.GL_SHORT, 0, this.pressedVertices);
            } else {
                GLES10.glColor4f(0.2f, 0.2f, 0.2f, this.alpha);
                // Texturing is off only for the shadow and comes back on before the square, so
                // unit 0 is left enabled.
                tex.setTextureEnabled(GLES10.GL_TEXTURE0, false);
                GLES10.glVertexPointer(2, GLES10.GL_SHORT, 0, this.shadowVertices);
                GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
                tex.setTextureEnabled(GLES10.GL_TEXTURE0, true);
                GLES10.glColor4f(1.0f, 1.0f, 1.0f, this.alpha);
                GLES10.glVertexPointer(2, GLES10.GL_SHORT, 0, this.normalVertices);
            }
            // Set after either branch, so the pressed rectangle and the square share one set of
            // texture coordinates.
            GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 0, this.texCoords);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    /**
     * Stores the state and reports whether the quad is visible at all, judged by alpha alone.
     */
    public boolean setPressState(int pressState) {
        this.pressState = pressState;
        return this.alpha > 0.0f;
    }
}
