/*
 * Path contract for the single-stroke and stacked path classes: drawing commands carry a width
 * value, and popStroke removes the latest stroke.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface GeneralPath {
    void draw(Canvas cv, Paint paint);
    void moveTo(float x, float y, float widthPercent);
    void quadTo(float x1, float y1, float x2, float y2, float widthPercent);
    void lineTo(float x, float y, float widthPercent);
    void popStroke();
    void offset(float dx, float dy);
    void rewind();
    void computeBounds(RectF rect, boolean exact);
}
