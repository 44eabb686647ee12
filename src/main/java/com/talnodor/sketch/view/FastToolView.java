/*
 * Shows the selected tool's icon over a background tinted with the tool's color, and turns drags
 * on the icon into quick tool edits. A press shows a slide hint. Dragging past the left or right
 * edge enters size changing for resizable tools, and dragging above the top enters color picking
 * for colorful tools, which samples colors through the ColorProvider. Overlay feedback views are
 * built at construction, added to the parent on the first layout, and then shown, hidden and
 * positioned by the overridden invalidate according to the current Status. setToolBox must be
 * called before touches arrive, setToolPreviewScaleProvider before size changing, and
 * setColorProvider before color picking.
 */
package com.talnodor.sketch.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.ColorProvider;
import com.talnodor.sketch.graphic.ColorfulDrawable;
import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.tool.ToolBox;
import com.talnodor.sketch.tool.ToolPreviewScaleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.talnodor.common.graphics.TextDrawable;

public class FastToolView extends ImageView {


	/**
	 * Touch state. A drag can switch mode only from Pressed, so a gesture enters at most one of
	 * ColorPicking or SizeChanging and stays there until lift or cancel.
	 */
	private static enum Status {
		NotTouching,
		Pressed,
		ColorPicking,
		SizeChanging;
	}

	private ImageView feedbackSizeChanger;
	private ImageView feedbackColorPicker;
	private ImageView feedbackSize;
	private TextDrawable feedbackSizeDrawable;
	private ImageView feedbackToolPreview;
	private ImageView feedbackPressing;
	private ImageView feedbackSizeChangerBlock;
	private ImageView[] feedbacks;

	private ColorProvider colorProvider;
	private ColorfulDrawable colorfulColorPicker;
	/**
	 * Pixel gap between the finger and the point that is sampled and marked while picking a color,
	 * so the finger does not cover it.
	 */
	private int colorPickerToFinger;
	private Status status = Status.NotTouching;
	private boolean feedbackAdded = false;
	/**
	 * Last touch position in this view's own coordinates; during size changing X is clamped to the
	 * minimum computed in move.
	 */
	private float latestX;
	private float latestY;
	private ToolPreviewScaleProvider previewScaleProvider;
	/**
	 * Touch X and tool size captured when size changing begins; the new size is derived from the
	 * distance moved since then.
	 */
	private float toolSizeChangeStartX;
	private float originalToolSize;
	private ToolBox toolbox;
	private ColorfulDrawable bgToolSelected;
	/**
	 * Set during size changing so that draw skips this view and only the overlays remain visible.
	 */
	boolean hideSelf = false;

	public FastToolView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FastToolView(Context context) {
		super(context);
		init();
	}

	public FastToolView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		Resources res = getResources();
		colorPickerToFinger = res.getDimensionPixelSize(R.dimen.touchHintDistanceToFinger);
		setScaleType(ScaleType.CENTER);
		bgToolSelected = new ColorfulDrawable(
				(LayerDrawable) getResources().getDrawable(R.drawable.bg_tool_selected), 1);
		feedbackSizeDrawable = new TextDrawable("");
		feedbackSizeDrawable.setStyle(
				res.getDimensionPixelSize(R.dimen.textSizeForToolPreview), 
				Color.WHITE, Color.BLACK);
		initFeedbacks();
	}

	private void initFeedbacks() {
		colorfulColorPicker = new ColorfulDrawable((LayerDrawable) getResources().getDrawable(R.drawable.ic_color_picker), 0);
		feedbackSizeChanger = new ImageView(getContext());
		feedbackColorPicker = new ImageView(getContext());
		feedbackToolPreview = new ImageView(getContext());
		feedbackPressing = new ImageView(getContext());
		feedbackSizeChangerBlock = new ImageView(getContext());
		feedbackSize = new ImageView(getContext());

		feedbackSizeChanger.setImageResource(R.drawable.bg_size_changer);
		feedbackColorPicker.setImageDrawable(colorfulColorPicker.asDrawable());
		feedbackToolPreview.setScaleType(ScaleType.MATRIX);
		feedbackPressing.setImageResource(R.drawable.bg_pressing);
		feedbackSizeChangerBlock.setImageResource(R.drawable.seekbar_block);
		feedbackSize.setImageDrawable(feedbackSizeDrawable);

		feedbacks = new ImageView[]{
				feedbackSizeChanger, feedbackColorPicker, feedbackToolPreview, feedbackPressing, feedbackSizeChangerBlock, feedbackSize
		};
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The parent is only reachable once the view is attached, so the overlays are added here;
		// the flag makes later layouts skip this step.
		addFeedbackToParent();
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Requires the parent to be a ViewGroup; the FrameLayout params give the gravity and margins
	 * used later. Explicit sizes come from intrinsic drawable sizes, and every overlay starts
	 * invisible.
	 */
	private void addFeedbackToParent() {
		if (!feedbackAdded) {
			ViewGroup parent = (ViewGroup) getParent();
			int w, h;
			FrameLayout.LayoutParams lp;

			w = colorfulColorPicker.asDrawable().getIntrinsicWidth();
			h = colorfulColorPicker.asDrawable().getIntrinsicHeight();
			lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			feedbackColorPicker.setLayoutParams(lp);
			feedbackColorPicker.setVisibility(View.INVISIBLE);
			parent.addView(feedbackColorPicker);

			lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			feedbackSizeChanger.setLayoutParams(lp);
			feedbackSizeChanger.setVisibility(View.INVISIBLE);
			feedbackSizeChanger.setScaleType(ScaleType.FIT_XY);
			parent.addView(feedbackSizeChanger);

			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			feedbackPressing.setLayoutParams(lp);
			feedbackPressing.setVisibility(View.INVISIBLE);
			parent.addView(feedbackPressing);

			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			feedbackToolPreview.setLayoutParams(lp);
			feedbackToolPreview.setVisibility(View.INVISIBLE);
			parent.addView(feedbackToolPreview);

			w = feedbackSizeChangerBlock.getDrawable().getIntrinsicWidth();
			h = feedbackSizeChangerBlock.getDrawable().getIntrinsicHeight();
			lp = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.BOTTOM);
			feedbackSizeChangerBlock.setLayoutParams(lp);
			feedbackSizeChangerBlock.setVisibility(View.INVISIBLE);
			parent.addView(feedbackSizeChangerBlock);

			lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			feedbackSize.setLayoutParams(lp);
			feedbackSize.setVisibility(View.INVISIBLE);
			parent.addView(feedbackSize);

			feedbackAdded = true;
		}
	}

	public void setToolBox(ToolBox toolbox) {
		this.toolbox = toolbox;
		refresh();
	}

	private void refresh() {
		if (toolbox != null) {
			Drawable d = toolbox.getSelected().getIconDrawable();
			// Clearing first makes ImageView accept the same drawable instance again instead of
			// skipping it as unchanged; the other null-then-set pairs below follow the same rule.
			setImageDrawable(null);
			setImageDrawable(d);
			feedbackToolPreview.setImageDrawable(null);
			feedbackToolPreview.setImageDrawable(toolbox.getSelected().getPreviewDrawable());
			feedbackSize.setImageDrawable(null);
			feedbackSize.setImageDrawable(feedbackSizeDrawable);
			bgToolSelected.setColor(toolbox.getSelected().getColor());
			setBackgroundDrawable(null);
			setBackgroundDrawable(bgToolSelected.asDrawable());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled press is no click; it then ends as a lift does.
			status = Status.NotTouching;
		case MotionEvent.ACTION_UP:
			up(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			move(x, y);
			break;
		}
		return true;
	}

	private void down(float x, float y) {
		status = Status.Pressed;
		latestX = x;
		latestY = y;
		invalidate();
	}

	private void up(float x, float y) {
		// Only a press that never entered a drag mode counts as a click.
		boolean needPerformClick = status == Status.Pressed;
		status = Status.NotTouching;
		invalidate();
		if (needPerformClick) {
			performClick();
		}
	}

	private void move(float x, float y) {
		latestX = x;
		latestY = y;
		if (status == Status.Pressed) {
			// Resizing is tested first, so a drag that leaves sideways resizes whenever the tool
			// allows it; if that test fails, the upward color check is tried.
			if (isToolResizingEnabled() && (latestX < 0 || latestX > getWidth())) {
				status = Status.SizeChanging;
				originalToolSize = toolbox.getSelected().getSize();
				toolSizeChangeStartX = latestX;
			} else if (isColorPickingEnabled() && latestY < 0) {
				status = Status.ColorPicking;
			}
		} else if (status == Status.SizeChanging) {
			// The clamp keeps the size at least 1: at X = minX, changeSize gives original + (1 -
			// original) = 1. With density 2, start 300 and size 5, minX = 300 - 80 = 220.
			float minX = toolSizeChangeStartX + (1 - originalToolSize) * scaled(10);
			latestX = Math.max(latestX, minX);
			changeSize();
		} else if (status == Status.ColorPicking) {
			pickColor();
		}
		invalidate();
	}

	private void changeSize() {
		Tool tool = toolbox.getSelected();
		// Each 10 dp of horizontal travel changes the size by one; the label shows the size
		// truncated to an int.
		tool.setSize(originalToolSize + (latestX - toolSizeChangeStartX) / scaled(10));
		feedbackSizeDrawable.setText(""+(int)toolbox.getSelected().getSize());
		feedbackSizeDrawable.setBounds(0, 0,
				feedbackSizeDrawable.getIntrinsicWidth(),
				feedbackSizeDrawable.getIntrinsicHeight());
		refresh();
	}

	private float scaled(float i) {
		// Converts dp to pixels using the display density.
		float scale = getResources().getDisplayMetrics().density;
		return i * scale;
	}

	private boolean isColorPickingEnabled() {
		return toolbox.getSelected().colorful();
	}

	private boolean isToolResizingEnabled() {
		return toolbox.getSelected().resizable();
	}

	private void pickColor() {
		int[] l = new int[2];
		getLocationOnScreen(l);
		Tool tool = toolbox.getSelected();
		int old = tool.getColor();
		// Sampling uses screen coordinates, shifted up by the finger gap; a result of 0 leaves the
		// tool color unchanged.
		float x = latestX + l[0];
		float y = latestY + l[1] - colorPickerToFinger;
		int newColor = colorProvider.getColor(x, y);
		if (newColor != 0) {
			if (old != newColor) {
				tool.setColor(newColor);
			}
		}
	}

	@Override
	public void invalidate() {
		// Before the overlays are attached there is nothing to position.
		if (feedbackAdded) {
			refreshFeedbacks();
		}
		super.invalidate();
	}

	private void refreshFeedbacks() {
		// Reset on each refresh so that only size changing hides this view.
		hideSelf = false;
		switch (status) {
		case NotTouching:
			showFeedback();
			break;
		case Pressed:
			showFeedback(feedbackPressing);
			break;
		case ColorPicking:
			setColorForColorPicker(toolbox.getSelected().getColor());
			showFeedback(feedbackColorPicker);
			break;
		case SizeChanging:
			hideSelf = true;
			showFeedback(feedbackSizeChanger, feedbackToolPreview, feedbackSizeChangerBlock, feedbackSize);
			break;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (!hideSelf) {
			super.draw(canvas);
		}
	}

	private void setColorForColorPicker(int color) {
		colorfulColorPicker.setColor(color);
	}

	/**
	 * Walks every overlay, showing the ones passed in and hiding the rest, so a call with no
	 * arguments hides all of them. Margins are in parent coordinates, built from this view's left
	 * and top plus the touch point.
	 */
	private void showFeedback(ImageView...feedbacks) {
		List<ImageView> liFeedbacksToShow = Arrays.asList(feedbacks);
		for (ImageView feedback : this.feedbacks) {
			boolean show = liFeedbacksToShow.contains(feedback);
			FrameLayout.LayoutParams lp;
			if (show && feedback == feedbackColorPicker) {
				int h = feedback.getHeight();
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				if (status == Status.ColorPicking) {
					// While picking, the picker's left edge sits at the finger and its bottom edge
					// sits the finger gap above it; otherwise it is centered above this view.
					lp.leftMargin  = (int) (getLeft() + latestX);
					lp.topMargin = (int) (getTop() + latestY - colorPickerToFinger - h);
				} else {
					lp.leftMargin  = (getLeft() + getRight() - feedbackColorPicker.getWidth()) / 2;
					lp.topMargin = getTop() - feedbackColorPicker.getHeight();
				}
				feedback.requestLayout();
			} else if (show && feedback == feedbackToolPreview) {
				final float sx = previewScaleProvider.getToolPreviewSX();
				final float sy = previewScaleProvider.getToolPreviewSY();
				// The preview is scaled through its image matrix, then sized to the scaled
				// intrinsic size, centered on the finger and resting on this view's top.
				Matrix m = feedback.getImageMatrix();
				m.setScale(sx, sy);
				feedback.invalidate();
				int w = (int) (feedback.getDrawable().getIntrinsicWidth() * sx); 
				int h = (int) (feedback.getDrawable().getIntrinsicHeight() * sy); 
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				lp.leftMargin = (int) (getLeft() + latestX - w / 2);
				lp.topMargin = getTop() - h;
				lp.width = w;
				lp.height = h;
				feedback.requestLayout();
			} else if (show && feedback == feedbackPressing) {
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				// With bottom gravity, this margin centers the drawable vertically in a strip as
				// tall as this view; for example, height 96 and drawable 40 give 28.
				lp.bottomMargin = (getHeight() - feedback.getDrawable().getIntrinsicHeight()) / 2;
				feedback.requestLayout();
				adjustSlideHintVisibility();
			} else if (show && feedback == feedbackSizeChanger) {
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				lp.bottomMargin = (getHeight() - feedback.getDrawable().getIntrinsicHeight()) / 2;
				feedback.requestLayout();
			} else if (show && feedback == feedbackSizeChangerBlock) {
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				lp.bottomMargin = (getHeight() - feedback.getDrawable().getIntrinsicHeight()) / 2;
				lp.leftMargin = (int) (getLeft() + latestX - feedback.getDrawable().getIntrinsicWidth() / 2);
				feedback.requestLayout();
			} else if (show && feedback == feedbackSize) {
				int w = feedback.getDrawable().getIntrinsicWidth();
				int h = feedback.getDrawable().getIntrinsicHeight();
				// The preview circle has radius sx * size / 2 and rests on this view's top. The
				// label goes at the circle's center if its larger side fits the inscribed square
				// of side r * sqrt(2), and otherwise just above the circle. For example, sx 2 and
				// size 20 give r 20 and a square of 28.28, so a 24 by 18 label fits.
				float circleR = previewScaleProvider.getToolPreviewSX() * toolbox.getSelected().getSize() / 2;
				float circleCenterX = getLeft() + latestX;
				float circleCenterY = getTop() - circleR;
				float widthOfRectInCircle = 1.414F * circleR; // 1.414 == sqrt(2)
				int textSize = Math.max(w, h); 
				boolean fitInside = textSize <= widthOfRectInCircle;
				lp = (FrameLayout.LayoutParams) feedback.getLayoutParams();
				lp.leftMargin = (int) (circleCenterX - w / 2);
				if (fitInside) {
					lp.topMargin = (int) (circleCenterY - h / 2);
				} else {
					lp.topMargin = (int) (circleCenterY - circleR - h);
				}
				feedback.requestLayout();
			}
			feedback.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void adjustSlideHintVisibility() {
		// Expects a LayerDrawable with at least five layers in the order read below. Hints for
		// abilities the tool lacks are made fully transparent, and the shared background shows if
		// the tool has either ability.
		LayerDrawable layer = (LayerDrawable) feedbackPressing.getDrawable();
		Drawable bg = layer.getDrawable(0);
		Drawable left = layer.getDrawable(1);
		Drawable right = layer.getDrawable(2);
		Drawable colorPicker0 = layer.getDrawable(3);
		Drawable colorPicker1 = layer.getDrawable(4);
		Tool selected = toolbox.getSelected();
		boolean colorful = selected.colorful();
		boolean resizable = selected.resizable();
		ArrayList<Drawable> visibles = new ArrayList<Drawable>();
		if (colorful || resizable) {
			visibles.add(bg);
		}
		if (colorful) {
			visibles.add(colorPicker1);
			visibles.add(colorPicker0);
		}
		if (resizable) {
			visibles.add(left);
			visibles.add(right);
		}
		for (Drawable d : new Drawable[]{bg, left, right, colorPicker0, colorPicker1}) {
			d.setAlpha(visibles.contains(d) ? 255 : 0);
		}
	}

	public void setColorProvider(ColorProvider colorProvider) {
		this.colorProvider = colorProvider;
	}

	public void setToolPreviewScaleProvider(ToolPreviewScaleProvider provider) {
		this.previewScaleProvider = provider;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		if (visibility == View.VISIBLE) {
			// Reapplies the icon, preview and background color from the current tool each time
			// this view becomes visible; does nothing without a toolbox.
			refresh();
		}
		super.onVisibilityChanged(changedView, visibility);
	}
}
