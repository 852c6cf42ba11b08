// Small replacement of the Zomato PhotoFilters library.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Settings are fixed through the constructor, unlike the library's Filter, which combines
 * sub-filters added with addSubFilter.
 */
public class Filter {
    private final String name;
    private final int brightness;
    private final float contrast;
    private final float saturation;
    private final int tint;

    // tint is an RGB colour whose channels are added to each pixel
    public Filter(String name, int brightness, float contrast, float saturation, int tint) {
        this.name = name;
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.tint = tint;
    }

    public String getName() {
        return name;
    }

    public Bitmap processFilter(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float[] c = {(p >> 16) & 0xFF, (p >> 8) & 0xFF, p & 0xFF};
            for (int k = 0; k < 3; k++)
                c[k] = (c[k] + brightness - 128) * contrast + 128;
            float lum = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
            int out = p & 0xFF000000;
            for (int k = 0; k < 3; k++) {
                float v = lum + (c[k] - lum) * saturation + ((tint >> (16 - 8 * k)) & 0xFF);
                out |= Math.max(0, Math.min(255, Math.round(v))) << (16 - 8 * k);
            }
            px[i] = out;
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
