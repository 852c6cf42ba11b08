// Small replacement of the image-cropper library.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop window moves only through setAspectRatio, setCropRect, setImageBitmap and rotateImage:
 * with no touch handling, users cannot drag or resize it on screen as they can in the library.
 */
public class CropImageView extends View {
    public enum ScaleType { FIT_CENTER }

    public enum CropShape { RECTANGLE }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Carries only the cropped bitmap, unlike the library's result, which also reports the crop
     * rectangle, rotation and any error.
     */
    public static class CropResult {
        private final Bitmap bitmap;

        public CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private OnCropImageCompleteListener listener;
    private int ratioX = 1;
    private int ratioY = 1;
    private Bitmap shown;
    private int degrees;
    private Rect window;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener l) {
        listener = l;
    }

    // The image is always fitted centred in a rectangle window, without zoom.
    public void setScaleType(ScaleType t) {
    }

    public void setCropShape(CropShape s) {
    }

    public void setAutoZoomEnabled(boolean on) {
    }

    public void setAspectRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        resetWindow();
    }

    public void setImageBitmap(Bitmap b) {
        shown = b;
        degrees = 0;
        resetWindow();
    }

    public void rotateImage(int deg) {
        if (shown == null)
            return;
        Matrix m = new Matrix();
        m.postRotate(deg);
        shown = Bitmap.createBitmap(shown, 0, 0, shown.getWidth(), shown.getHeight(), m, true);
        degrees = ((degrees + deg) % 360 + 360) % 360;
        resetWindow();
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public Rect getCropRect() {
        return shown == null ? null : new Rect(window);
    }

    public void setCropRect(Rect rect) {
        if (shown == null)
            return;
        if (rect == null) {
            resetWindow();
            return;
        }
        Rect r = new Rect(rect);
        if (!r.intersect(0, 0, shown.getWidth(), shown.getHeight()))
            r.setEmpty();
        window = r;
        invalidate();
    }

    public void getCroppedImageAsync() {
        final Bitmap src = shown;
        final Rect r = window;
        if (src == null || r == null || r.isEmpty())
            return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                final Bitmap cut = Bitmap.createBitmap(src, r.left, r.top, r.width(), r.height());
                main.post(new Runnable() {
                    public void run() {
                        if (listener != null)
                            listener.onCropImageComplete(CropImageView.this, new CropResult(cut));
                    }
                });
            }
        }).start();
    }

    // Largest window of the current ratio, centred in the shown bitmap.
    private void resetWindow() {
        if (shown == null) {
            window = null;
            return;
        }
        int bw = shown.getWidth();
        int bh = shown.getHeight();
        int w = (int) Math.min(bw, (long) bh * ratioX / ratioY);
        int h = (int) ((long) w * ratioY / ratioX);
        int l = (bw - w) / 2;
        int t = (bh - h) / 2;
        window = new Rect(l, t, l + w, t + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null)
            return;
        RectF img = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        Matrix m = new Matrix();
        m.setRectToRect(img, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(shown, m, paint);
        RectF c = new RectF(window);
        m.mapRect(c);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(c, paint);
    }
}
