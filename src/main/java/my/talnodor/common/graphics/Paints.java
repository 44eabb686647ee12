package my.talnodor.common.graphics;

import android.graphics.Paint;

/**
 * Each call gives a new Paint, since callers change what they get.
 */
public class Paints {
    /**
     * For bitmaps and saveLayer: filtered.
     */
    public static Paint getBitmapPaint() {
        return new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * For strokes: anti-aliased, STROKE style, round caps and joins.
     */
    public static Paint getPathPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    public static Paint getTextPaint() {
        return new Paint();
    }
}
