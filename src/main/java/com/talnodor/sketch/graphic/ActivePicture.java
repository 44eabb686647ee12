package com.talnodor.sketch.graphic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.view.SelectCondition;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public interface ActivePicture {
    /**
     * For the call of dragSpecialPoint, if there's no special point selected, specialPointId is
     * equal to this.
     */
    int SPECIAL_POINT_NOTHING = -1;
    int SPECIAL_POINT_SELF = 0;

    public PointF getLocalPoint(PointF globalPoint);

    /**
     * These return whether the change took effect; MultitouchCommand treats false as a failed
     * gesture and true as a revertible change.
     */
    public boolean zoom(float factor);

    public boolean pan(float x, float y);

    public boolean rotate(Point basePoint, int rotation);

    public boolean hFlip();

    public boolean vFlip();

    public void draw(Canvas canvas);

    public void setParent(GroupOfActivePicture parent);

    public GroupOfActivePicture getParent();

    /**
     * Set the local matrix
     */
    public void setMatrix(Matrix matrix);

    /**
     * BaseActivePicture returns its live matrix, so callers that keep a value must copy it, as
     * MultitouchCommand does.
     */
    public Matrix getMatrix();

    /**
     * Get the total matrix, which is a matrix from local to the global
     */
    public Matrix getTotalMatrix();

    /**
     * BaseActivePicture returns left, top and the sample size the export ended with. Left and top
     * are divided by that sample size, so they are in output bitmap pixels.
     */
    public int[] save(File file, Bitmap.CompressFormat format)
            throws IOException, OutOfMemoryError, IllegalArgumentException;

    public void setBackGround(Drawable bg);

    public void setBackgroundColor(int color);

    /**
     * Return a new ActivePicture instance that is a sub picture of this
     * ActivePicture.
     * @param l inclusive
     * @param t inclusive
     * @param r exclusive
     * @param b exclusive
     */
    public ActivePicture getPartial(int l, int t, int r, int b);

    /**
     * Paste the element picture at the position into the current ActivePicture.
     *
     * @param position The top-left corner's coordinates.
     *
     * @return Whether the paste is successful.
     */
    public boolean paste(ActivePicture elem, Point position);

    public int append(ActivePicture picture);

    public void insert(ActivePicture picture, int position);

    /**
     * Replaces the children in [beg, end) with pictures, leaving them at beg to beg +
     * pictures.length; ReplaceCommand's undo relies on this.
     */
    public void replace(int beg, int end, ActivePicture... pictures);

    /**
     * return the position of the picture to be removed.
     */
    public int remove(ActivePicture picture);

    public boolean isLeaf();

    public boolean isSelected();

    public Collection<ActivePicture> getSelectedLeaves();

    /**
     * Set the selection status of all leaves that satisfy the condition.
     * @param condition The condition to be checked
     * @return Whether anything has been changed.
     */
    public boolean changeSelected(SelectCondition condition);

    /**
     * Touch at the point. The point is in the global coordinate.
     *
     * @return specialPointIndex, or SPECIAL_POINT_NOTHING if nothing is touched.
     */
    public int touchSpecialPoint(PointF point);

    public void computeBounds(RectF result);

    /**
     * specialPointId is a value earlier returned by touchSpecialPoint.
     */
    public boolean dragSpecialPoint(PointF dragFrom, PointF dragTo, int specialPointId);

    /**
     * Confirm a special point drag.
     * @return bringing about a change, and can be undone.
     */
    public Command dragConfirm(int specialPointId);

    public boolean dragCancel(int specialPointId);

    /**
     * Get the eraser bounds in the local coordinates.
     */
    public RectF getEraserBounds();
}
