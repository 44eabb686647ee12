/*
 * Acts as the page: a group whose bounds are a page rectangle held in its own space rather than
 * the union of its children, and whose drawing is clipped to that rectangle. Touches outside the
 * page edges pick handles encoded as side flags. Dragging one reshapes a preview rectangle and
 * shows its size in a toast; confirming turns the preview into an undoable command, and cancelling
 * drops it. While the preview is non-empty, computeBounds reports it instead of the page.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

import com.talnodor.sketch.command.Command;

import my.talnodor.common.widget.SingletonToast;

public class RootActivePicture extends GroupOfActivePicture {

	private RectF bounds;
	private RectF draggingBounds;
	/**
	 * Side flags combine, e.g. a touch above and left of the page yields 1 | 4 = 5.
	 */
	private static final int FLAG_SP_L = 1;
	private static final int FLAG_SP_R = 2;
	private static final int FLAG_SP_T = 4;
	private static final int FLAG_SP_B = 8;
	
	

	public RootActivePicture(Context context, GroupOfActivePicture parent) {
		super(context, parent);
		bounds = new RectF();
		draggingBounds = new RectF();
		tmpBounds = new RectF();
	}

	public void setBounds(RectF bounds) {
        Matrix inverseOfThisMatrix = new Matrix();
        getMatrix().invert(inverseOfThisMatrix);
        // mapRect works in place, so the caller's rect is converted to local space too.
        inverseOfThisMatrix.mapRect(bounds);
		this.bounds.set(bounds);
	}

	public void computeContentBounds(RectF r) {
		// Reaches the group's union of children, which this class's computeBounds no longer
		// returns.
		super.computeBounds(r);
	}

	@Override
	public void computeBounds(RectF result) {
		// An empty preview means no drag is in progress.
		RectF b = draggingBounds.isEmpty() ? bounds : draggingBounds;
		getMatrix().mapRect(result, b);
	}

	private RectF tmpBounds;

	/**
	 * Only draw content inside the bounds
	 */
	@Override
	public void drawContent(Canvas canvas) {
		canvas.save();
		computeBounds(tmpBounds);
		// Clipping to the page hides content drawn outside it.
		canvas.clipRect(tmpBounds);
		super.drawContent(canvas);
		canvas.restore();
	}

	@Override
	public int touchSpecialPoint(PointF screenPoint) {
		int result = 0;
		computeBounds(tmpBounds);
		if (Float.compare(screenPoint.x, tmpBounds.left) < 0) {
			result |= FLAG_SP_L;
		} else if (Float.compare(screenPoint.x, tmpBounds.right) > 0) {
			result |= FLAG_SP_R;
		}
		if (Float.compare(screenPoint.y, tmpBounds.top) < 0) {
			result |= FLAG_SP_T;
		} else if (Float.compare(screenPoint.y, tmpBounds.bottom) > 0) {
			result |= FLAG_SP_B;
		}
		// A touch inside the page hits no edge and yields SPECIAL_POINT_NOTHING, so ids above zero
		// always name edges.
		if (result == 0) {
			result = SPECIAL_POINT_NOTHING;
		}
		return result;
	}

	@Override
	public boolean dragSpecialPoint(PointF originScreenPoint, PointF destScreenPoint, int specialPointId) {
		boolean result = false;
		if (specialPointId > 0) {
			// Each drag step rebuilds the preview from the committed bounds, so the offset is
			// measured from the drag start, not from the last step.
			computeDraggingBounds(originScreenPoint, destScreenPoint, specialPointId);
            SingletonToast.show(context, ((int) draggingBounds.width()) + "x" + ((int) draggingBounds.height()),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			result = true;
		}
		return result;
	}

	@Override
	public Command dragConfirm(int specialPointId) {
        SingletonToast.cancel();
		Command command = null;
		if (specialPointId > 0) {
			// The command copies draggingBounds when built, so the preview is cleared only
			// afterwards.
			command = applyDraggingBounds();
			draggingBounds.setEmpty();
		}
		return command;
	}

	private Command applyDraggingBounds() {
		Command command = new Command() {
			// Snapshots are taken at construction, so later drags don't change what undo and redo
			// restore.
			RectF oldBounds = new RectF(RootActivePicture.this.bounds);
			RectF newBounds = new RectF(RootActivePicture.this.draggingBounds);
			
			@Override
			public void onGoing() {
			}

			@Override
			public void undo() {
				RootActivePicture.this.bounds.set(oldBounds);
			}

			@Override
			public void redo() {
				RootActivePicture.this.bounds.set(newBounds);
			}

			@Override
			public void finish() {
				RootActivePicture.this.bounds.set(newBounds);
				setCanRevert(true);
			}
		};
		// Finishing at once commits the new page size before the command is returned.
		command.finish();
		return command;
	}

	@Override
	public boolean dragCancel(int specialPointId) {
        SingletonToast.cancel();
		draggingBounds.setEmpty();
		return specialPointId > 0;
	}

	private void computeDraggingBounds(PointF originScreenPoint,
			PointF destScreenPoint, int specialPointId) {

		// Both points go into local space so the offset is in the same units as bounds.
		PointF originPoint = getLocalPoint(originScreenPoint);
		PointF destPoint = getLocalPoint(destScreenPoint);

		float diffX = destPoint.x - originPoint.x;
		float diffY = destPoint.y - originPoint.y;

		draggingBounds.set(bounds);
		
		if ((specialPointId & FLAG_SP_L) != 0) {
			draggingBounds.left += diffX;
			// Keeps each dragged edge at least one unit from its opposite; e.g. left 0 and right
			// 100 dragged by +150 gives left 150, clamped to 99.
			draggingBounds.left = Math.min(draggingBounds.left, draggingBounds.right - 1);
		}
		if ((specialPointId & FLAG_SP_R) != 0) {
			draggingBounds.right += diffX;
			draggingBounds.right = Math.max(draggingBounds.right, draggingBounds.left + 1);
		}
		if ((specialPointId & FLAG_SP_T) != 0) {
			draggingBounds.top += diffY;
			draggingBounds.top = Math.min(draggingBounds.top, draggingBounds.bottom - 1);
		}
		if ((specialPointId & FLAG_SP_B) != 0) {
			draggingBounds.bottom += diffY;
			draggingBounds.bottom = Math.max(draggingBounds.bottom, draggingBounds.top + 1);
		}
	}

}
