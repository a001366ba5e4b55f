/*
 * A close button drawn on a canvas: a semi-transparent dark disc with a white X, scaled to the
 * view's smaller side.
 */
package com.greedygame.android.core.campaign.uii;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The close button of the engagement window: a dark circle with a white cross, drawn to the size
 * the layout gives it.
 */
class CloseImageView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CloseImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side is used and drawing starts at the top-left, so in a view that is not
        // square the rest of the longer side stays empty.
        float size = Math.min(getWidth(), getHeight());
        float centre = size / 2;
        mPaint.setStyle(Paint.Style.FILL);
        // An alpha of 200 out of 255 lets the content behind show through a little.
        mPaint.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawCircle(centre, centre, centre, mPaint);

        // The cross spans the middle half of the circle.
        float arm = size / 4;
        // Example: at size 48 the centre is 24 and each arm is 12, so the lines run from 12 to 36
        // on both axes.
        mPaint.setColor(Color.WHITE);
        // Stroke width grows with the view, for example 4 px at size 48.
        mPaint.setStrokeWidth(size / 12);
        canvas.drawLine(centre - arm, centre - arm, centre + arm, centre + arm, mPaint);
        canvas.drawLine(centre - arm, centre + arm, centre + arm, centre - arm, mPaint);
    }
}
