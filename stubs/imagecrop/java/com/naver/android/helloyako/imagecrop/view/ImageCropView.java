/*
 * Stand-in for com.naver.android.helloyako.imagecrop.view.ImageCropView, written for this app
 * because the real image-crop library is not served. It is not that library: it has only the
 * members CropActivity and its layout use. There is no pinch scaling or dragging; the crop frame
 * is always the centred square of the bitmap (side = min(width, height)).
 */
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageCropView extends AppCompatImageView {

    private Bitmap bitmap;

    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * Always false: this stand-in never scales.
     */
    public boolean isChangingScale() {
        return false;
    }

    /**
     * The centred square of the shown bitmap, or null when no bitmap has been set.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
    }
}
