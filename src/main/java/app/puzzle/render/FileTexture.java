/*
 * Decodes an image file at filePath into a bitmap, uploads it to the given GL texture name and
 * then frees the bitmap. Two instances compare equal when their non-null paths match.
 */
package app.puzzle.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import app.anim.Easing;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Loads a texture from a file on disk.
 */
public class FileTexture extends TextureSource {

    public FileTexture(String filePath) {
        this.filePath = filePath;
        ++TextureSource.instanceCount;
    }

    @Override
    public void load(Context context, int textureId) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inScaled off, the bitmap keeps the file's pixel size instead of being scaled
            // for screen density.
            opts.inScaled = false;
            Bitmap bitmap = Easing.nonNull(BitmapFactory.decodeFile(filePath, opts));
            if (bitmap != null) {
                GLES10.glBindTexture(3553, textureId);
                GLUtils.texImage2D(3553, 0, bitmap, 0);
                GLES10.glTexParameterf(3553, 10242, 33071.0F);
                GLES10.glTexParameterf(3553, 10243, 33071.0F);
                GLES10.glTexParameterf(3553, 10241, 9728.0F);
                GLES10.glTexParameterf(3553, 10240, 9728.0F);
                GLES10.glTexParameterf(3553, 33169, 0.0F);
                bitmap.recycle();
                // textureId is set only after a successful upload, so on a null decode or a caught
                // exception it keeps its earlier value, which is -1 for a new instance.
                this.textureId = textureId;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // A null path on either side makes the result false, even when an instance is compared
        // with itself.
        return obj != null
                && obj.getClass().equals(FileTexture.class)
                && filePath != null
                && ((FileTexture) obj).filePath != null
                && filePath.equals(((FileTexture) obj).filePath);
    }

    public final String filePath;
}
