/*
 * Static helpers with no state. One decodes an image file in two passes: it reads the size first,
 * picks a power-of-two sample size, then decodes. The other scales a bitmap into a new one that
 * fits a box.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers for the pictures of the own collection: decoding a cropped image and making its
 * thumbnail.
 */
public class BitmapUtils {

    /**
     * Decodes the image file at path, sampled down by powers of two while both halves of the
     * image stay at least reqWidth x reqHeight, so the result is never smaller than asked unless
     * the file itself is. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        // Halving before the loop lets inSampleSize grow only while the next, smaller step would
        // still cover the request.
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // Example: a 4000 x 3000 file asked for 1000 x 1000 has halves 2000 and 1500. At 1 both
        // pass, so the sample becomes 2. At 2 the halves are 1000 and 750, and 750 fails, so the
        // sample stays 2 and decodes 2000 x 1500. If the first pass cannot read the file, outWidth
        // and outHeight keep values of 0 or below, the loop never runs, and the sample stays 1.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns a new bitmap with source scaled to fit width x height, keeping its aspect ratio: a
     * square source gives exactly width x height. The source is left untouched, so the caller
     * still recycles both.
     */
    public static Bitmap scaleToFit(Bitmap source, float width, float height) {
        // The smaller of the two ratios makes both sides fit. Example: 200 x 100 into 100 x 100
        // gives min(0.5, 1.0) = 0.5, so the result is 100 x 50.
        float scale = Math.min(width / source.getWidth(), height / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
