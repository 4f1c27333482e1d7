/*
 * Replacement for the image cropper library (not served here): only the guideline choice that
 * CropImage's builder takes. The replacement always crops to the centred square.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines { OFF, ON_TOUCH, ON }
}
