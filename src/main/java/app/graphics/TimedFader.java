package app.graphics;

import app.geometry.Clock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Start and stop each set a 500-unit window against Clock.elapsedBase. The twinkle variant steps a
 * third as fast and loops.
 */
public class TimedFader {
    public ShortBuffer indexBuffer;
    public float posX, posY;
    public float velX, velY;
    public float accelX, accelY;
    public float angle, spin;
    public boolean looping = false;
    public float stepSize = 1.5f / 100.0f;
    public float elapsed = 0.0f;

    public boolean visible = true;
    public boolean active = true;
    public boolean running = false;

    public float startTime = 0.0f;
    public float endTime = 0.0f;
    public float pausedOffset = 0.0f;
    public float resumeOffset = 0.0f;

    public TimedFader(boolean twinkle) {
        if(twinkle) {
            this.stepSize = 0.5f / 100.0f;
            this.looping = true;
        }

        // Eight shorts at two bytes each, so the direct buffer below is 16 bytes.
        short[] indices = new short[]{0, 0, 1, 0, 0, 1, 1, 1};

        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
        // Set before asShortBuffer, because the view keeps the byte order in effect when it is
        // made.
        byteBuffer.order(ByteOrder.nativeOrder());
        this.indexBuffer = byteBuffer.asShortBuffer();
        this.indexBuffer.put(indices);
        ((Buffer) this.indexBuffer).flip();
    }

    public void start() {
        if(!this.running) {
            this.running = true;
            if(this.resumeOffset > Clock.elapsedBase) {
                this.endTime = Clock.elapsedBase + (Clock.elapsedBase - this.pausedOffset);
                this.startTime = (this.endTime - 500.0f);
                return;
            }
            this.startTime = (float) Clock.elapsedBase;
            this.endTime = ((float) Clock.elapsedBase) + 500.0f;
            this.pausedOffset = 0.0f;
            this.resumeOffset = 0.0f;
        }
    }

    public void stop() {
        if(this.running) {
            this.running = false;
            if(this.endTime > Clock.elapsedBase) {
                // Stopping mid-window stores a mirrored window. Start at 0 and stop at 200 give
                // resumeOffset 400 and pausedOffset -100.
                this.resumeOffset = Clock.elapsedBase + (Clock.elapsedBase - this.startTime);
                this.pausedOffset = (this.resumeOffset - 500.0f);
                return;
            }
            this.pausedOffset = (float) Clock.elapsedBase;
            this.resumeOffset = ((float) Clock.elapsedBase) + 500.0f;
            this.startTime = 0.0f;
            this.endTime = 0.0f;
        }
    }
}
