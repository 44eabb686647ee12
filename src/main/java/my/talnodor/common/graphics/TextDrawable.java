/*
 * Draws one line of text with a drop shadow, sized to fit the text. setStyle sets the size, colour
 * and shadow together, and the shadow radius is always one tenth of the text size. The intrinsic
 * width and height measure the current text and add room for the shadow on each side. The draw
 * method uses the current text and paint on every call, so setText and setStyle take effect at the
 * next draw.
 */
package my.talnodor.common.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

	private String text;
	private final Paint paint;
	

	/**
	 * Scratch rectangle reused by both intrinsic-size methods so measuring allocates nothing.
	 */
	Rect textSizeCalcBounds = new Rect();

	public TextDrawable(String text) {
		this.text = text;
		this.paint = Paints.getTextPaint();
		// Must run after paint is assigned, since setStyle writes into it.
		setStyle(22f, Color.WHITE, Color.BLACK);
		
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.LEFT);
	}
	
	public void setText(String text) {
		this.text = text;
	}
	

	@Override
	public int getIntrinsicWidth() {
		paint.getTextBounds(text, 0, text.length(), textSizeCalcBounds);
		// Adds the shadow radius on both sides, e.g. text size 22 gives radius 2.2, so 4.4 is
		// added before the cast truncates.
		return (int) (textSizeCalcBounds.width() + textSizeToShadowR(paint.getTextSize()) * 2);
	}

	@Override
	public int getIntrinsicHeight() {
		paint.getTextBounds(text, 0, text.length(), textSizeCalcBounds);
		return (int) (textSizeCalcBounds.height() + textSizeToShadowR(paint.getTextSize()) * 2);
	}


	public void setStyle(float textSize, int textColor, int shadowColor) {
		paint.setTextSize(textSize);
		paint.setColor(textColor);

		paint.setShadowLayer(textSizeToShadowR(textSize), 0, 0, shadowColor);
	}
	
	private static float textSizeToShadowR(float textSize) {
		return textSize * 0.1f;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The bounds' bottom edge is used as the text baseline.
		canvas.drawText(text, bounds.left, bounds.bottom, paint);
	}




	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
