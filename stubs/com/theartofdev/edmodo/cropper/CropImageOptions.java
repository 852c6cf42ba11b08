// Small replacement of the image-cropper library.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.ScaleType scaleType;
    public CropImageView.CropShape cropShape;
    public int aspectRatioX;
    public int aspectRatioY;
    public boolean autoZoomEnabled;
}
