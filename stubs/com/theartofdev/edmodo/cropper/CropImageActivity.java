// Stand-in for the Android-Image-Cropper library (not served): a small working cropper without
// an interactive crop window. It asks for an image (ACTION_GET_CONTENT), crops the centred region
// of the requested aspect ratio, writes it as a JPEG file in the cache directory and returns a
// CropImage.ActivityResult with the file's uri; a failure returns
// CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error, a cancelled pick RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    /** Longest side the picked image is decoded at, to keep the bitmap within memory. */
    private static final int MAX_DECODE_SIZE = 4096;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open and answers onActivityResult.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(pick, null), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source) {
        Bitmap picked = null;
        Bitmap cropped = null;
        try {
            picked = decode(source);
            Bundle options = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
            int width = picked.getWidth();
            int height = picked.getHeight();
            // Only the fixed-ratio flag and its two ratio values are read from the options; the
            // library's other options, such as the requested output size or compress format, are
            // ignored here, and without a fixed ratio the whole image is returned, where the
            // library lets the user choose the region.
            if (options != null && options.getBoolean(CropImage.OPTION_FIX_ASPECT_RATIO)) {
                int ratioX = options.getInt(CropImage.OPTION_ASPECT_RATIO_X);
                int ratioY = options.getInt(CropImage.OPTION_ASPECT_RATIO_Y);
                // The largest region of ratioX : ratioY that fits, centred.
                if ((long) width * ratioY > (long) height * ratioX) {
                    width = (int) ((long) height * ratioX / ratioY);
                } else {
                    height = (int) ((long) width * ratioY / ratioX);
                }
            }
            cropped = Bitmap.createBitmap(picked, (picked.getWidth() - width) / 2,
                    (picked.getHeight() - height) / 2, width, height);
            // The result is always written as a JPEG at quality 90 to the same cache file, so each
            // crop overwrites the last; the library instead honours the requested output uri and
            // format.
            File file = new File(getCacheDir(), "cropped.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(Uri.fromFile(file), null));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            Intent result = new Intent();
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        } finally {
            if (cropped != null && cropped != picked) {
                cropped.recycle();
            }
            if (picked != null) {
                picked.recycle();
            }
        }
    }

    /** Decodes the image at uri, halved until it fits MAX_DECODE_SIZE, turned upright. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = openInput(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Failed to decode image: " + uri);
        }
        int degrees = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try (InputStream in = openInput(uri)) {
                int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    degrees = 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    degrees = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    degrees = 270;
                }
            }
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (upright != bitmap) {
            bitmap.recycle();
        }
        return upright;
    }

    private InputStream openInput(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Failed to open image: " + uri);
        }
        return in;
    }
}
