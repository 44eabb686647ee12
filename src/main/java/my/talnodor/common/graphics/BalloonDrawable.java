/*
 * Draws a balloon made of a body layer and an arrow layer whose horizontal position is set by
 * setPointingX. Each draw renders the body into an offscreen layer and clears the arrow's
 * rectangle from it with a transparent DST_IN eraser. The arrow is then painted into that hole, so
 * inside the rectangle only the arrow shows. Arrow and eraser share one rectangle, recomputed when
 * the pointing x or the bounds change.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;

public class BalloonDrawable extends LayerDrawable {
	private float x;
	private ShapeDrawable eraser;
	private RectF arrowBounds = new RectF();
	private Rect tmpRect = new Rect();
	private Drawable body;
	private Drawable arrow;

	public BalloonDrawable(Drawable body, Drawable arrow) {
		super(new Drawable[] { body, arrow });
		this.body = body;
		this.arrow = arrow;
		Shape s = new RectShape();
		eraser = new ShapeDrawable(s);
		Paint p = eraser.getPaint();
		// DST_IN keeps destination pixels scaled by the source alpha, so with alpha 0 every pixel
		// under the eraser turns transparent.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		p.setAlpha(0);
	}

	@Override
	public void draw(Canvas canvas) {
		// 6 = clip save flag | alpha layer save flag. A layer always clips since API 28, so it
		// spans the canvas: bounded by the arrow, it would drop the rest of the body.
		canvas.saveLayer(null, Paints.getBitmapPaint(), 6);
		body.draw(canvas);
		eraser.draw(canvas);
		arrow.draw(canvas);
		canvas.restore();
	}

	public void setPointingX(float x) {
		this.x = x;
		adjustEraserAndArrowBounds();
	}

	/**
	 * Centers the arrow on x, e.g. width 21 gives left x-10 and right x+10 after integer halving,
	 * and puts it in the last h rows below getBounds().height().
	 */
	private void adjustEraserAndArrowBounds() {
		int w = arrow.getIntrinsicWidth();
		int h = arrow.getIntrinsicHeight();
		arrowBounds.left = x - w / 2;
		arrowBounds.right = x + w / 2;
		arrowBounds.top = getBounds().height() - h;
		arrowBounds.bottom = getBounds().height();
		tmpRect.set((int) arrowBounds.left, (int) arrowBounds.top,
				(int) arrowBounds.right, (int) arrowBounds.bottom);
		arrow.setBounds(tmpRect);
		eraser.setBounds(tmpRect);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The super call resizes every layer to the new bounds, so the arrow's own rectangle has
		// to be set after it.
		super.onBoundsChange(bounds);
		adjustEraserAndArrowBounds();
	}
}
