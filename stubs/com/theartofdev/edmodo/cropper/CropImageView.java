// Stand-in for the Android-Image-Cropper library (not served): the stand-in crops without an
// on-screen cropping view, so only the guidelines option type is kept here.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    /**
     * Cannot be instantiated, unlike the library's view.
     */
    private CropImageView() {
    }

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
