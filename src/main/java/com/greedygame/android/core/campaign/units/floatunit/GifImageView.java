/*
 * Holds one decoded bitmap at a time in a fit-center image view and releases the old bitmap
 * whenever a new file decodes or the view is cleared.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a float unit's creative file (GIF, PNG, JPEG: its first frame), scaled into the view.
 */
public class GifImageView extends ImageView {

    private Bitmap mBitmap;

    public GifImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Decodes the file; false when it is no image.
     */
    public boolean setFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return false;
        }
        // The old image is cleared only after the new one decodes, so a bad file leaves the
        // current image showing.
        clear();
        mBitmap = bitmap;
        setImageBitmap(bitmap);
        return true;
    }

    /**
     * Drops the image and frees its bitmap.
     */
    public void clear() {
        setImageDrawable(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
