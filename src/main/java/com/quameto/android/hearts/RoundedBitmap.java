/*
 * Builds a new ARGB_8888 bitmap of the given size in which the source image shows only inside a
 * rounded rectangle. The corner radius is one fifth of the width, so a width of 100 gives 20. The
 * public method fixes the stroke inset at 0 and turns off tinting; the private overload can inset
 * the shape by a stroke width and tint the image with a MULTIPLY filter.
 */
package com.quameto.android.hearts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundedBitmap {
	public RoundedBitmap(){}
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int width, int height) {
        return getRoundedCornerBitmap(bitmap,color,width,height,0, false);
    }
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int color, int width, int height, int strokeWidthPx, boolean colorifyBitmap) {
    	// A null input gives null, and so does a failed MyBitmap.createBitmap.
    	if (bitmap==null)
    		return null;
        double r = width;
        float roundPx = (float) (r/5.);
        Bitmap output = MyBitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (output==null) {
        	return null;
        }
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Paint strokePaint = new Paint();
        paint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidthPx);
        if (colorifyBitmap) paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        
        // Clears the canvas so everything outside the rounded shape stays transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Inset by the stroke width on all sides; with the public call's 0 the shape fills the
        // whole output.
        final Rect rect = new Rect(strokeWidthPx, strokeWidthPx, width-strokeWidthPx, height-strokeWidthPx);
        final RectF rectF = new RectF(rect);

        // Draw the rounded mask, then paint the bitmap only inside it
        canvas.drawRoundRect(rectF, roundPx-strokeWidthPx, roundPx-strokeWidthPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps image pixels only where the mask was drawn. Source and destination rects
        // are the same, so pixels are copied one-to-one from the matching area of the input with
        // no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
