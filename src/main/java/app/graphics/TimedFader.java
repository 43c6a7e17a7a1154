/*
 * Tracks a fade-in window and a fade-out window against the shared Clock.elapsed, and draws up to
 * two flat grey bars with GLES 1.x. start and hide switch between the windows, mirroring an
 * unfinished one so the fade reverses from where it stands. The constructor builds the unit-square
 * vertex buffer that renderScrollbars scales into each bar.
 */
package app.graphics;

import android.opengl.GLES10;

import app.geometry.Clock;
import app.puzzle.render.TextureState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Start and hide each set a 500-unit window against Clock.elapsed. The twinkle variant steps a
 * third as fast and loops.
 */
public class TimedFader {
    public ShortBuffer indexBuffer;
    public float vBarX, vBarY;
    public float vBarWidth, vBarHeight;
    public float hBarX, hBarY;
    public float hBarWidth, hBarHeight;
    public boolean looping = false;
    public float stepSize = 1.5f / 100.0f;
    public float alpha = 0.0f;

    /**
     * visible gates the vertical bar and active gates the horizontal one.
     */
    public boolean visible = true;
    public boolean active = true;
    public boolean running = false;

    /**
     * startTime and endTime bound the fade-in, and pausedOffset and resumeOffset bound the
     * fade-out. Each pair is zeroed when the other is freshly set.
     */
    public float startTime = 0.0f;
    public float endTime = 0.0f;
    public float pausedOffset = 0.0f;
    public float resumeOffset = 0.0f;

    public TimedFader(boolean twinkle) {
        if(twinkle) {
            this.stepSize = 0.5f / 100.0f;
            this.looping = true;
        }

        // Four x,y pairs, (0,0), (1,0), (0,1) and (1,1), in triangle-strip order for a unit
        // square.
        short[] indices = new short[]{0, 0, 1, 0, 0, 1, 1, 1};

        // GL reads vertex pointers from a direct buffer in native byte order. flip rewinds the
        // buffer to its start.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = byteBuffer.asShortBuffer();
        this.indexBuffer.put(indices);
        ((Buffer) this.indexBuffer).flip();
    }

    public void start() {
        if(!this.running) {
            this.running = true;
            // A fade-out is still running, so the fade-in is mirrored to match it. For example,
            // hidden at 1000 and started at 1200 gives endTime 1400 and startTime 900, which is
            // 300 units in.
            if(this.resumeOffset > Clock.elapsed) {
                this.endTime = Clock.elapsed + (Clock.elapsed - this.pausedOffset);
                this.startTime = (this.endTime - 500.0f);
                return;
            }
            this.startTime = Clock.elapsed;
            this.endTime = Clock.elapsed + 500.0f;
            this.pausedOffset = 0.0f;
            this.resumeOffset = 0.0f;
        }
    }

    public void hide() {
        if(this.running) {
            this.running = false;
            // Mirror of start: started at 0 and hidden at 200 gives resumeOffset 400 and
            // pausedOffset -100, so the fade-out begins 300 units in.
            if(this.endTime > Clock.elapsed) {
                this.resumeOffset = Clock.elapsed + (Clock.elapsed - this.startTime);
                this.pausedOffset = (this.resumeOffset - 500.0f);
                return;
            }
            this.pausedOffset = Clock.elapsed;
            this.resumeOffset = Clock.elapsed + 500.0f;
            this.startTime = 0.0f;
            this.endTime = 0.0f;
        }
    }

    /**
     * Draws the visible bars as flat grey quads at the current alpha, under the 0..1 projection
     * the caller has set up. Each bar scales the unit square in indexBuffer to its own box. Unit 0
     * is switched off while they draw and back on afterwards, with the colour reset to white.
     */
    public void renderScrollbars(TextureState t) {
        t.setTextureEnabled(GLES10.GL_TEXTURE0, false);
        t.setClientArrayState(GLES10.GL_TEXTURE0, false);
        float shade = 0.5f;
        GLES10.glColor4f(shade, shade, shade, this.alpha);
        GLES10.glVertexPointer(2, GLES10.GL_SHORT, 0, this.indexBuffer);
        if (this.visible) {
            // Push and pop keep each bar's translate and scale from affecting the other bar or
            // later drawing.
            GLES10.glPushMatrix();
            GLES10.glTranslatef(this.vBarX, this.vBarY, 0.0f);
            GLES10.glScalef(this.vBarWidth, this.vBarHeight, 1.0f);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
            GLES10.glPopMatrix();
        }
        if (this.active) {
            GLES10.glPushMatrix();
            GLES10.glTranslatef(this.hBarX, this.hBarY, 0.0f);
            GLES10.glScalef(this.hBarWidth, this.hBarHeight, 1.0f);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
            GLES10.glPopMatrix();
        }
        // The GL colour persists, so it is reset to opaque white before textured drawing resumes.
        GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        t.setTextureEnabled(GLES10.GL_TEXTURE0, true);
        t.setClientArrayState(GLES10.GL_TEXTURE0, true);
    }
}
