package com.ixvaro.alphagradle;

/**
 * One grid tile: the drawable to show and the tile height in pixels.
 */
public class WallpaperItem {
    final int imageId;
    final int height;

    public WallpaperItem(int imageId, int height) {
        this.imageId = imageId;
        this.height = height;
    }
}
