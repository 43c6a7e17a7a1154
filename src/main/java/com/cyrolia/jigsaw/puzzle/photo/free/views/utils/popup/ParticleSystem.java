/*
 * A self-driving View with two phases kept in its own fields. On the first draw that has a nonzero
 * size it sets burst and fills particles. Every draw after that advances, culls and paints the
 * live particles. While any remain, it asks for another animation frame, so the loop ends by
 * itself once the list is empty.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.views.utils.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import app.puzzle.ui.dialog.Particle;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The finish popup's burst: on its first frame it throws a set of particles from its centre. Each
 * frame moves them by their speed and fades them over their life; one is dropped when its life
 * ends or it is more than its gap outside the view. The view stops redrawing when none are left.
 */
public class ParticleSystem extends View {
    public static final int PARTICLE_COUNT = 60;

    /**
     * Filled only once, on the first sized draw, and shrinks as particles die. It is never
     * refilled because burst stays true.
     */
    public final ArrayList<Particle> particles = new ArrayList<>();
    public boolean burst = false;

    public ParticleSystem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.burst) {
            // A draw before layout has no size, so the burst is put off. Spawning then would put
            // every particle at 0, 0.
            if (getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // Set before spawning, so later frames only advance the particles already made.
            this.burst = true;
            for (int i = 0; i < PARTICLE_COUNT; i++) {
                Particle particle = new Particle(getHeight() / 2, getWidth() / 2);
                // Gold to yellow, like the stars.
                particle.paint.setColor(Color.rgb(255, 180 + (int) (Math.random() * 75.0), (int) (Math.random() * 90.0)));
                particle.paint.setAntiAlias(true);
                this.particles.add(particle);
            }
        }

        Iterator<Particle> it = this.particles.iterator();
        while (it.hasNext()) {
            Particle particle = it.next();
            particle.x += particle.speedX;
            particle.y += particle.speedY;
            // Life is counted down before the check, so a particle drawn last at life 1 is removed
            // on the next frame.
            particle.life--;
            // The bounds are centred on the truncated position and are size wide, which makes them
            // both the drawn oval and the box tested against the view's edges.
            particle.bounds.left = (int) particle.x - particle.size / 2;
            particle.bounds.right = particle.size / 2 + (int) particle.x;
            particle.bounds.top = (int) particle.y - particle.size / 2;
            particle.bounds.bottom = particle.size / 2 + (int) particle.y;
            // The iterator's remove drops the particle while the loop walks the list. Removing
            // through the list itself would throw a concurrent modification error.
            if (particle.life <= 0
                    || particle.bounds.right < -particle.gap || particle.bounds.left > getWidth() + particle.gap
                    || particle.bounds.bottom < -particle.gap || particle.bounds.top > getHeight() + particle.gap) {
                it.remove();
                continue;
            }
            // The alpha falls in step with life. Example: life 30 of maxLife 60 gives 255 * 30 /
            // 60 = 127, with integer division.
            particle.paint.setAlpha(255 * particle.life / particle.maxLife);
            canvas.drawOval(particle.bounds.left, particle.bounds.top, particle.bounds.right, particle.bounds.bottom, particle.paint);
        }

        if (!this.particles.isEmpty()) {
            // Only the burst's own frames repaint; once every particle is gone, redrawing stops
            // until something else invalidates the view.
            postInvalidateOnAnimation();
        }
    }
}
