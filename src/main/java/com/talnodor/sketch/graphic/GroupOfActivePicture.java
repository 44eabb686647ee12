/*
 * Organizes pictures into a tree node that draws, bounds and selects its children together and
 * keeps its own pan and zoom inside an optional visibility limit. The child list changes through
 * append, insert, replace and remove. Each change marks the cached bounds dirty here and in every
 * ancestor, so the next computeBounds rebuilds the union of the children. Pan and zoom save the
 * matrix first, apply the move, then measure how far the content lies outside the limit and roll
 * back or trim the move. A group with no limit passes re-fitting after a removal up to its parent.
 */
package com.talnodor.sketch.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talnodor.sketch.view.SelectCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import my.talnodor.common.graphics.Paints;
import my.talnodor.common.graphics.RectFUtils;

public class GroupOfActivePicture extends BaseActivePicture implements Iterable<ActivePicture> {

	/**
	 * List order is drawing order, so later children paint over earlier ones; getChildren hands
	 * out this same list, and changes made through it skip bounds invalidation.
	 */
	private List<ActivePicture> children;
	/**
	 * Adjusted only by changeSelected, by one per reported change, and read by isSelected.
	 */
	private int numOfSelectedChildren;
	/**
	 * Cached union of child bounds in parent space, valid only while savedBoundsDirty is false.
	 */
	private RectF savedBounds;
	private boolean savedBoundsDirty;
	/**
	 * Limit in the space reached by getTotalMatrix, mapped back through its inverse when measured;
	 * null means no limit at this level.
	 */
	private RectF globalLimit;

	public GroupOfActivePicture(Context context, GroupOfActivePicture parent) {
		super(context, parent);
		children = new ArrayList<ActivePicture>();
		numOfSelectedChildren = 0;
		savedBounds = new RectF();
		// Starts dirty so the first computeBounds builds the cache.
		savedBoundsDirty = true;
	}

	public ActivePicture getPartial(int left, int top, int width, int height) {
		throw new UnsupportedOperationException();
	}

	public boolean paste(ActivePicture elem, Point pastePoint) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Append {@code picture} to the end of this groups children
	 * @param picture
	 * 			a new child to be appended
	 * @return
	 * 			position of the {@code picture} added;
	 * 			{@code -1} if there is nothing added to the group
	 */
	public int append(ActivePicture picture) {
		return append(picture, true);
	}

	/**
	 * Append {@code picture} to the end of this groups children
	 * @param picture
	 * 			a new child to be appended
	 * @param invalidateBounds
	 * 			indicate whether bounds require re-calculating
	 * @return
	 * 			position of the {@code picture} added;
	 * 			{@code -1} if there is nothing added to the group
	 */
	public int append(ActivePicture picture, boolean invalidateBounds) {
		boolean success = children.add(picture);
		int i;
		if (!success) {
			i = -1;
		}
		else {
			// Passing false leaves the cached bounds stale until invalidateBounds is called.
			if (invalidateBounds) {
				invalidateBounds();
			}
			// The new child is last, so its index is size minus one; e.g. appending to three
			// children returns 3.
			i = children.size() - 1;
		}
		return i;
	}

	@Override
	public void insert(ActivePicture picture, int pos) {
		insert(picture, pos, true);
	}

	public void insert(ActivePicture picture, int pos, boolean invalidateBounds) {
		// Insertion is a replace of the empty range [pos, pos): nothing is removed, and because
		// startPos equals endPos no re-fit into the limit happens.
		replace(invalidateBounds, pos, pos, picture);
	}

	@Override
	public void replace(int startPos, int endPos, ActivePicture... activePictures) {
		replace(true, startPos, endPos, activePictures);
	}

	/**
	 * Replaces children from startPos inclusive to endPos exclusive; e.g. replace(true, 1, 3, a)
	 * on [p0, p1, p2, p3] gives [p0, a, p3]. Returns true if anything was removed or added, so an
	 * empty range with no pictures returns false and leaves the cache alone.
	 */
	public boolean replace(boolean invalidateBounds, int startPos, int endPos, ActivePicture... activePictures) {
		boolean result = false;
		// subList is a view, so clearing it removes those children from the list itself; an index
		// out of range throws.
		List<ActivePicture> toClear = children.subList(startPos, endPos);
		result |= !toClear.isEmpty();
		toClear.clear();
		result |= children.addAll(startPos, Arrays.asList(activePictures));
		if (result && invalidateBounds) {
			invalidateBounds();
			// Only a range that removed slots can change the content enough to need re-fitting;
			// pure insertions skip it.
			if (startPos != endPos) {
				panIntoLimit();
			}
		}
		return result;
	}

	public int remove(ActivePicture picture) {
		// indexOf is taken before removal; an absent picture yields -1, yet bounds are still
		// invalidated and re-fitted.
		int pos = children.indexOf(picture);
		children.remove(picture);
		invalidateBounds();
		panIntoLimit();
		return pos;
	}

	public boolean isLeaf() {
		return false;
	}

	public ActivePicture get(int i) {
		return children.get(i);
	}

	public boolean isSelected() {
		return numOfSelectedChildren > 0;
	}

	/**
	 * Collects selected leaves depth-first in child order.
	 */
	public Collection<ActivePicture> getSelectedLeaves() {
		Collection<ActivePicture> selected = new ArrayList<ActivePicture>();
		for (ActivePicture child : children) {
			selected.addAll(child.getSelectedLeaves());
		}
		return selected;
	}

	/**
	 * Stops at the first child whose selection changed, so one call changes at most one child; the
	 * counter rises if that child became selected and falls otherwise.
	 */
	public boolean changeSelected(SelectCondition condition) {
		boolean changed = false;
		for (ActivePicture child : children) {
			changed = child.changeSelected(condition);
			if (changed) {
				numOfSelectedChildren += (child.isSelected() ? 1 : -1);
				break;
			}
		}
		return changed;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// eraser affects only these children here, not belonging to a sub group of these
		boolean isRoot = (parent == null);

		for (ActivePicture child : children) {
			RectF eraserRectF = null;
			boolean saveLayer = false;
			// Eraser layers are made only at the root, for a child with an eraser rect, and are
			// composited back on restore. A layer always clips since API 28, so it spans the
			// canvas: bounded by the eraser rect, the rest of the child would be lost.
			if (isRoot) {
				// A null or empty rect means no eraser in that child, so it draws straight onto
				// the canvas.
				eraserRectF = child.getEraserBounds();
				if ((eraserRectF != null) && (eraserRectF.isEmpty() == false)) {
					// 6 = clip and alpha layer save flags
					canvas.saveLayer(null, Paints.getBitmapPaint(), 6);
					saveLayer = true;
				}
			}
			child.draw(canvas);
			if (saveLayer) {
				// Runs only when a layer was saved, keeping save and restore paired.
				canvas.restore();
			}
		}
	}

	public int touchSpecialPoint(PointF screenPoint) {
		// Groups expose no handles, so touches never hit one and drags never move one.
		return SPECIAL_POINT_NOTHING;
	}

	public boolean dragSpecialPoint(PointF originScreenPoint, PointF destScreenPoint, int specialPointId) {
		return false;
	}

	@Override
	public void computeBounds(RectF result) {
		// Rebuilds only when dirty; otherwise the cached rect is returned as is.
		if (savedBoundsDirty) {
			boolean firstRound = true;
			RectF computeBounds = new RectF();
			for (ActivePicture child : children) {
				child.computeBounds(computeBounds);
				// Inverted rects, such as the (0, 0, -1, -1) erasers report, are skipped; a
				// zero-size rect with left equal to right still counts.
				if (!(computeBounds.left > computeBounds.right) && !(computeBounds.top > computeBounds.bottom)) {
					if (firstRound) {
						savedBounds.set(computeBounds);
						firstRound = false;
					} else {
						// Union by the two corner points grows savedBounds to cover the child
						// rect.
						savedBounds.union(computeBounds.left, computeBounds.top);
						savedBounds.union(computeBounds.right, computeBounds.bottom);
					}
				}
			}
			if (firstRound) {
				// case of empty children
				savedBounds.setEmpty();
			} else {
				// Children report bounds in this group's space; mapping by this matrix gives the
				// group's bounds in its parent's space.
				getMatrix().mapRect(savedBounds);
			}
			savedBoundsDirty = false;
		}
		result.set(savedBounds);
	}

	@Override
	public RectF getEraserBounds() {
		// Each child's eraser rect, possibly null, is gathered and merged by RectFUtils.union; a
		// null or empty merge means no eraser anywhere below.
		RectF[] childrenRectFs = new RectF[children.size()];
		for(int i = 0; i < children.size(); ++i) {
			childrenRectFs[i] = children.get(i).getEraserBounds();
		}
		RectF b = RectFUtils.union(childrenRectFs);
		if (RectFUtils.isNullOrRealEmpty(b)) {
			b = null;
		}
		else {
			// Mapped into the parent's space, matching what leaves return from their own matrix.
			getMatrix().mapRect(b);
		}
		return b;
	}

	public void invalidateBounds() {
		// Each ancestor's cached union includes this group, so every ancestor is marked dirty too.
		savedBoundsDirty = true;
		GroupOfActivePicture parent = getParent();
		if (parent != null) {
			parent.invalidateBounds();
		}
	}

	@Override
	public Iterator<ActivePicture> iterator() {
		return children.iterator();
	}

	public void setVisibilityLimit(RectF globalBounds) {
		globalLimit = globalBounds;
	}

    /**
     * Matrix snapshot shared by zoom and pan so a move that leaves content outside the limit can
     * be undone.
     */
    Matrix matrixBak = new Matrix();
	@Override
	public boolean zoom(float scale) {
        matrixBak.set(getMatrix());
		boolean result = super.zoom(scale);
        float[] dxy = getDistanceToLimit();
        // Only zooming in is rolled back, and only for a distance of at least one unit since the
        // int cast drops fractions; zooming out is kept even if content leaves the limit.
        if(((int)dxy[0] != 0 || (int)dxy[1] != 0) && scale > 1) {
            getMatrix().set(matrixBak);
            result = false;
        }
        // Bounds must be rebuilt after any matrix change, including a rollback.
        onMatrixChanged();
		return result;
	}

	private void onMatrixChanged() {
		invalidateBounds();
	}

    @Override
    public boolean pan(float dx, float dy) {
        matrixBak.set(getMatrix());
        boolean result = super.pan(dx, dy);
        {
            float[] dxy = getDistanceToLimit();
            float acceptableDx = dx, acceptableDy = dy;
            // A positive distance means the content still has to move in the positive direction to
            // reach the limit, so only non-negative steps on that axis are kept; e.g. content
            // right edge 10 and limit left 50 give distance 40, and a requested dx of -5 becomes
            // 0. If either step was trimmed, the matrix is restored and the trimmed step
            // reapplied, or false is returned when both are zero.
            int xComp = Float.compare(dxy[0], 0.0f);
            if(xComp > 0) {
                acceptableDx = Math.max(0, dx);
            }
            else if(xComp < 0) {
                acceptableDx = Math.min(0, dx);
            }
            int yComp = Float.compare(dxy[1], 0.0f);
            if(yComp > 0) {
                acceptableDy = Math.max(0, dy);
            }
            else if(yComp < 0) {
                acceptableDy = Math.min(0, dy);
            }
            if(Float.compare(acceptableDx, dx) != 0 || Float.compare(acceptableDy, dy) != 0) {
                getMatrix().set(matrixBak);
                if(Float.compare(acceptableDx, 0.0f) != 0 || Float.compare(acceptableDy, 0.0f) != 0) {
                    result = super.pan(acceptableDx, acceptableDy);
                }
                else {
                    result = false;
                }
            }
        }

        onMatrixChanged();
        return result;
	}

	public List<ActivePicture> getChildren() {
		return children;
	}

	/**
	 * Calculate current distance to limit
	 *
	 * @return distance
	 *         <ul><li>[ 0,  0] if no limit set</li>
	 *         <li>[ 0, dy] if only vertical distance to limit</li>
	 *         <li>[dx,  0] if only horizontal distance to limit</li>
	 *         <li> otherwise distance vertical-and-horizontal to limit</li>
	 *         </ul>
	 */
	private float[] getDistanceToLimit() {
		// Without a limit nothing constrains the content.
		if (globalLimit == null) {
			return new float[]{0, 0};
		}
		// Forces a fresh union because the caller has just changed the matrix.
		invalidateBounds();
		RectF contentBounds = new RectF();
		computeBounds(contentBounds);

        Matrix totalMatrix = getTotalMatrix();
        Matrix thisMatrix = getMatrix();
        Matrix inverseMatrix = new Matrix();
        thisMatrix.invert(inverseMatrix);
        // computeBounds returns parent-space bounds; undoing this matrix puts the content in the
        // group's own space.
        inverseMatrix.mapRect(contentBounds);

		totalMatrix.invert(inverseMatrix);
		RectF localLimit = new RectF(globalLimit);
        // The limit is brought into that same local space through the inverse total matrix.
        inverseMatrix.mapRect(localLimit);

		float dx = 0, dy = 0;

		// Distance is nonzero only when the content lies wholly outside the limit on that axis and
		// equals the move that makes the near edges touch; e.g. content left 120 and limit right
		// 100 give dx = -20.
		if (contentBounds.right < localLimit.left) {
			dx = localLimit.left - contentBounds.right;
		} else if (contentBounds.left > localLimit.right) {
			dx = localLimit.right - contentBounds.left;
		}

		if (contentBounds.bottom < localLimit.top) {
			dy = localLimit.top - contentBounds.bottom;
		} else if (contentBounds.top > localLimit.bottom) {
			dy = localLimit.bottom - contentBounds.top;
		}
		return new float[]{dx, dy};
	}

	private boolean panIntoLimit() {
		boolean moved = false;
		if (globalLimit == null) {
			// A group without its own limit defers to its parent, and so on up the tree.
			if (parent != null) {
				moved = parent.panIntoLimit();
			}
		} else {
			float[] dxy = getDistanceToLimit();
			if(Float.compare(dxy[0], 0.0f) != 0 || Float.compare(dxy[1], 0.0f) != 0) {
				// The step goes through pan, so pan's own limit checks still apply.
				pan(dxy[0], dxy[1]);
				moved = true;
			}
		}
		return moved;
	}

}
