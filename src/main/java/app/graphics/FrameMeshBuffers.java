/*
 * Builds and draws a frame-shaped mesh. A bounding box is split into four quadrants, and each
 * quadrant is a four-vertex triangle strip in its own direct, native-order buffer. One texture
 * covers all four quadrants, mirrored so that texture coordinate (1,1) meets at the box centre and
 * (0,0) lies at each outer corner. Each quadrant keeps a short array of x, y, u, v per vertex.
 * updateVertices rewrites only the positions from a new box and copies each array into its buffer.
 * draw tints with the ColorSwatch, binds the texture on unit 0 and sends the four strips.
 */
package app.graphics;

import android.opengl.GLES10;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import app.geometry.BoundingBox;
import app.puzzle.listeners.ColorSwatch;
import app.puzzle.render.TextureState;

public class FrameMeshBuffers {
    /**
     * Top-left quadrant. Each of the four buffers holds 16 shorts and is refilled from its array
     * by updateVertices.
     */
    public final ShortBuffer cornerBuffer;
    public final short[] cornerData;
    public final ShortBuffer edgeBuffer;
    public final short[] edgeData;
    public final ShortBuffer fillBuffer;
    public final short[] fillData;
    public final ShortBuffer outlineBuffer;
    public final short[] outlineData;
    /**
     * Read on every draw call, so replacing the swatch changes the tint of the next draw without
     * rebuilding any buffer.
     */
    public ColorSwatch shape;

    public FrameMeshBuffers(BoundingBox box, ColorSwatch style) {
        this.shape = style;
        // 32 bytes hold 16 shorts, which is four vertices of x, y, u and v. GL reads client-side
        // arrays in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.cornerBuffer = byteBuffer.asShortBuffer();
        // Texture coordinates run from 0 at the outer edges to 1 at the centre lines. The
        // positions written here are all replaced by the updateVertices call at the end.
        this.cornerData = new short[]{(short) ((int) (box.x + 0.0f)), (short) ((int) (box.y + 0.0f)), (short) 0, (short) 0, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) (box.y + 0.0f)), (short) 1, (short) 0, (short) ((int) (box.x + 0.0f)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 0, (short) 1, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 1, (short) 1};
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.edgeBuffer = byteBuffer.asShortBuffer();
        // Top-right quadrant, with u mirrored so that 1 lies on the vertical centre line. Its
        // lower y values become the half-height line once updateVertices runs.
        this.edgeData = new short[]{(short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) (box.y + 0.0f)), (short) 1, (short) 0, (short) ((int) (box.x + box.width)), (short) ((int) (box.y + 0.0f)), (short) 0, (short) 0, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) (box.y + box.height)), (short) 1, (short) 1, (short) ((int) (box.x + box.width)), (short) ((int) (box.y + box.height)), (short) 0, (short) 1};
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.fillBuffer = byteBuffer.asShortBuffer();
        // Bottom-left quadrant, with v mirrored so that 1 lies on the horizontal centre line.
        this.fillData = new short[]{(short) ((int) (box.x + 0.0f)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 0, (short) 1, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 1, (short) 1, (short) ((int) (box.x + 0.0f)), (short) ((int) (box.y + box.height)), (short) 0, (short) 0, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) (box.y + box.height)), (short) 1, (short) 0};
        byteBuffer = ByteBuffer.allocateDirect(32);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.outlineBuffer = byteBuffer.asShortBuffer();
        // Bottom-right quadrant, mirrored on both axes so (1,1) sits at the box centre.
        this.outlineData = new short[]{(short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 1, (short) 1, (short) ((int) (box.x + box.width)), (short) ((int) ((box.height / 2.0f) + box.y)), (short) 0, (short) 1, (short) ((int) ((box.width / 2.0f) + box.x)), (short) ((int) (box.y + box.height)), (short) 1, (short) 0, (short) ((int) (box.x + box.width)), (short) ((int) (box.y + box.height)), (short) 0, (short) 0};
        // Must come last: the direct buffers stay empty until this call fills them and sets the
        // final positions.
        updateVertices(box);
    }

    /**
     * Rewrites only the position shorts at indices 0, 1, 4, 5, 8, 9, 12 and 13; the texture
     * coordinates between them never change. Example: a box at x 10, y 20 with width 100 and
     * height 60 gives a top-left quadrant spanning x 10..60 and y 20..50. Each float is truncated
     * toward zero to int and then narrowed to short, so coordinates outside -32768..32767 wrap.
     */
    public void updateVertices(BoundingBox coordinates) {
        this.cornerData[0] = (short) ((int) (coordinates.x + 0.0f));
        this.cornerData[1] = (short) ((int) (coordinates.y + 0.0f));
        this.cornerData[4] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.cornerData[5] = (short) ((int) (coordinates.y + 0.0f));
        this.cornerData[8] = (short) ((int) (coordinates.x + 0.0f));
        this.cornerData[9] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.cornerData[12] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.cornerData[13] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        ((Buffer) this.cornerBuffer).clear();
        this.cornerBuffer.put(this.cornerData);
        ((Buffer) this.cornerBuffer).flip();
        this.edgeData[0] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.edgeData[1] = (short) ((int) (coordinates.y + 0.0f));
        this.edgeData[4] = (short) ((int) (coordinates.x + coordinates.width));
        this.edgeData[5] = (short) ((int) (coordinates.y + 0.0f));
        this.edgeData[8] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.edgeData[9] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.edgeData[12] = (short) ((int) (coordinates.x + coordinates.width));
        this.edgeData[13] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        ((Buffer) this.edgeBuffer).clear();
        this.edgeBuffer.put(this.edgeData);
        ((Buffer) this.edgeBuffer).flip();
        this.fillData[0] = (short) ((int) (coordinates.x + 0.0f));
        this.fillData[1] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.fillData[4] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.fillData[5] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.fillData[8] = (short) ((int) (coordinates.x + 0.0f));
        this.fillData[9] = (short) ((int) (coordinates.y + coordinates.height));
        this.fillData[12] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.fillData[13] = (short) ((int) (coordinates.y + coordinates.height));
        ((Buffer) this.fillBuffer).clear();
        this.fillBuffer.put(this.fillData);
        ((Buffer) this.fillBuffer).flip();
        this.outlineData[0] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.outlineData[1] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.outlineData[4] = (short) ((int) (coordinates.x + coordinates.width));
        this.outlineData[5] = (short) ((int) ((coordinates.height / 2.0f) + coordinates.y));
        this.outlineData[8] = (short) ((int) ((coordinates.width / 2.0f) + coordinates.x));
        this.outlineData[9] = (short) ((int) (coordinates.y + coordinates.height));
        this.outlineData[12] = (short) ((int) (coordinates.x + coordinates.width));
        this.outlineData[13] = (short) ((int) (coordinates.y + coordinates.height));
        ((Buffer) this.outlineBuffer).clear();
        this.outlineBuffer.put(this.outlineData);
        ((Buffer) this.outlineBuffer).flip();
    }

    /**
     * Draws the four quadrants with texId on unit 0, tinted by the shape colour (channels 0..255
     * scaled to 0..1), then resets the colour to white. The other units must already be off.
     */
    public void draw(TextureState t, int texId) {
        // Alpha is fixed at 1 regardless of the swatch.
        GLES10.glColor4f(this.shape.red / 255.0f, this.shape.green / 255.0f,
                this.shape.blue / 255.0f, 1.0f);
        t.bindTexture(GLES10.GL_TEXTURE0, texId);
        t.setClientArrayState(GLES10.GL_TEXTURE0, true);
        drawQuad(this.cornerBuffer);
        drawQuad(this.edgeBuffer);
        drawQuad(this.fillBuffer);
        drawQuad(this.outlineBuffer);
        GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * One interleaved quad: positions at short 0 and texture coordinates at short 2 of each
     * 8-byte vertex. The buffer position is moved to give GL each start, then rewound.
     */
    private static void drawQuad(ShortBuffer buffer) {
        ((Buffer) buffer).position(0);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 8, buffer);
        ((Buffer) buffer).position(2);
        GLES10.glTexCoordPointer(2, GLES10.GL_SHORT, 8, buffer);
        ((Buffer) buffer).position(0);
        // The vertex order top-left, top-right, bottom-left, bottom-right lets the strip's two
        // triangles cover the quadrant with no gap.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    }
}
