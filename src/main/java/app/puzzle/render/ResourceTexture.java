/*
 * Decodes a drawable resource at its stored pixel size, uploads it to the given GL texture name
 * and records that name in textureId. The four listed drawables also get a chain of smaller
 * levels, each scaled from the one before. Every other drawable gets a single level with different
 * parameters. Equality is by resource id, and an id of -1 never compares equal.
 */
package app.puzzle.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import app.anim.Easing;

import com.cyrolia.jigsaw.puzzle.photo.free.R;

/**
 * Loads a texture from an Android drawable resource.
 */
public class ResourceTexture extends TextureSource {

    public ResourceTexture(int resourceId) {
        this.resourceId = resourceId;
        // Every texture constructed, of either kind, increments the shared static counter in
        // TextureSource.
        ++TextureSource.instanceCount;
    }

    @Override
    public void load(Context context, int textureId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bitmap = Easing.nonNull(
                BitmapFactory.decodeResource(context.getResources(), resourceId, opts));
        if (bitmap != null) {
            GLES10.glBindTexture(3553, textureId);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            GLES10.glTexParameterf(3553, 10242, 33071.0F);
            GLES10.glTexParameterf(3553, 10243, 33071.0F);

            // Mipmapped filtering for these drawables; each level is half the previous size
            if (resourceId == R.drawable.masks
                    || resourceId == R.drawable.fondo0
                    || resourceId == R.drawable.masks_shine
                    || resourceId == R.drawable.dark) {
                GLES10.glTexParameterf(3553, 10240, 9728.0F);
                GLES10.glTexParameterf(3553, 10241, 9985.0F);
                GLES10.glTexParameterf(3553, 33169, 1.0F);

                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // Level 0 went up at line 173, so the loop halves first and uploads from level 1
                // on. Integer halving, a side of 1 staying 1, down to 1x1: 256x64 gives 128x32,
                // 64x16, 32x8, 16x4, 8x2, 4x1, 2x1 and 1x1.
                for (int level = 0; h >= 1 || w >= 1; ++level) {
                    if (level != 0) {
                        GLUtils.texImage2D(3553, level, bitmap, 0);
                    }
                    // The loop condition always holds, because Math.max keeps both sides at 1 or
                    // more, so this break after the 1x1 upload is the only exit.
                    if (h == 1 && w == 1) break;
                    h = Math.max(1, h / 2);
                    w = Math.max(1, w / 2);
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    // Each smaller level is scaled from the previous one, and the previous bitmap
                    // is freed at once, so only one bitmap is held at a time. The final 1x1 bitmap
                    // is freed after the branch.
                    bitmap.recycle();
                    bitmap = scaled;
                }
            } else {
                GLES10.glTexParameterf(3553, 10241, 9728.0F);
                GLES10.glTexParameterf(3553, 10240, 9728.0F);
                GLES10.glTexParameterf(3553, 33169, 0.0F);
            }

            bitmap.recycle();
            // This is not reached when decoding yields null, so textureId is left unchanged.
            this.textureId = textureId;
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null
                && obj.getClass().equals(ResourceTexture.class)
                && resourceId != -1
                && ((ResourceTexture) obj).resourceId != -1
                && resourceId == ((ResourceTexture) obj).resourceId;
    }

    public final int resourceId;
}
