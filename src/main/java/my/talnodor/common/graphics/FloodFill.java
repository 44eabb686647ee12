/*
 * Flood-fills the connected region of a bitmap that has the start pixel's color, painting it with
 * a replacement color and recording it as horizontal runs. A stack of Pending entries pairs each
 * run still to be widened with the run it was found from. Popping one widens it sideways, stores
 * it, then scans the rows above and below for new runs to push. Pixels are painted as soon as they
 * join a run, which keeps them from being queued twice. After fill, getLines holds four floats per
 * run and getBounds their extent.
 */
package my.talnodor.common.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import my.talnodor.common.geom.HorizontalLine;

public class FloodFill {
    /**
     * Four floats per run, copied from HorizontalLine.asArray in the order runs were finished;
     * null until fill runs.
     */
    private float[] lines;
    private boolean canceled = false;
    /**
     * Extent of all run endpoints, grown from the start point.
     */
    private RectF bounds;

    public void fill(Bitmap bm, int x, int y, int replacementColor) {
        bounds = new RectF(x, y, x, y);
        List<HorizontalLine> result = new LinkedList<HorizontalLine>();
        int w = bm.getWidth();
        int h = bm.getHeight();

        // An out-of-range start gives an empty line array and a zero-size bounds at the start
        // point.
        if (x < 0 || x >= w || y < 0 || y >= h) {
            toFloatArray(result);
            return;
        }

        int targetColor = bm.getPixel(x, y);

        // Equal colors must stop here, since painted pixels would still match the target and be
        // found again without end.
        if (targetColor == replacementColor) {
            toFloatArray(result);
            return;
        }

        Stack<Pending> pendings = new Stack<FloodFill.Pending>();
        HorizontalLine nextLine = new HorizontalLine(x, y);
        // The seed is its own parent, so the direction is 0 and both neighbour rows get scanned.
        Pending next = new Pending(nextLine, nextLine);
        for (pendings.push(next); !canceled && !pendings.isEmpty(); ) {
            Pending pending = pendings.pop();
            HorizontalLine workLine = pending.pending;
            HorizontalLine previousLine = pending.previous;

            // Compares this run's row with its parent's: a smaller y means the fill moves up, so
            // the row below is the parent and its span can be skipped.
            int direction = Float.compare(workLine.getY(), previousLine.getY());
            boolean goingUp = direction < 0;
            boolean goingDown = direction > 0;

            // extend workLine
            {
                // towards the left
                int left = (int) workLine.getLeft();
                while (!canceled && left >= 0) {
                    bm.setPixel(left, (int) workLine.getY(), replacementColor);

                    // Each step paints the current pixel and looks one further; the first
                    // non-matching pixel is painted too and becomes the run's end, so the fill
                    // also covers a one-pixel border around the region.
                    if (left == 0) {
                        break;
                    }
                    else if (bm.getPixel(left - 1, (int) workLine.getY()) != targetColor){
                        bm.setPixel(--left, (int) workLine.getY(), replacementColor);
                        break;
                    }

                    left--;
                }
                workLine.setLeft(left);
            }
            {
                // towards the right
                int right = (int) workLine.getRight();
                while (!canceled && right < w) {
                    bm.setPixel(right, (int) workLine.getY(), replacementColor);

                    if (right == w - 1) {
                        break;
                    }
                    else if (bm.getPixel(right + 1, (int) workLine.getY()) != targetColor){
                        bm.setPixel(++right, (int) workLine.getY(), replacementColor);
                        break;
                    }

                    right++;
                }
                workLine.setRight(right);
            }

            result.add(workLine);
            // The two endpoints are enough, as both lie on the same row.
            bounds.union(workLine.getLeft(), workLine.getY());
            bounds.union(workLine.getRight(), workLine.getY());

            // check top neighbors
            int yTopNeighbor = (int) (workLine.getY() - 1.0f);
            // Consecutive matching pixels build one run; a non-matching pixel closes it and pushes
            // it with workLine as parent, and a run still open after the loop is pushed there.
            // When moving down, the row above is the parent, so its span is jumped over.
            if (yTopNeighbor >= 0) {
                HorizontalLine nextTopLine = null;

                for (int x2 = (int) workLine.getLeft(); !canceled && x2 <= workLine.getRight(); x2++) {
                    if (goingDown && previousLine.contains(x2)) {
                        // Jumps to the parent's right end; the loop increment then resumes just
                        // past it.
                        x2 = (int) previousLine.getRight();
                    }
                    else if (bm.getPixel(x2, yTopNeighbor) == targetColor) {
                        if (nextTopLine == null) {
                            nextTopLine = new HorizontalLine(x2, yTopNeighbor);
                        }
                        else {
                            nextTopLine.union(x2);
                        }

                        bm.setPixel(x2, yTopNeighbor, replacementColor);
                    }
                    else if (nextTopLine != null) {
                        pendings.push(new Pending(workLine, nextTopLine));
                        nextTopLine = null;
                    }
                }

                if (nextTopLine != null) {
                    pendings.push(new Pending(workLine, nextTopLine));
                }
            }

            // check bottom neighbors
            int yBottomNeighbor = (int) (workLine.getY() + 1.0f);
            if (yBottomNeighbor < h) {
                HorizontalLine nextBottomLine = null;

                for (int x2 = (int) workLine.getLeft(); !canceled && x2 <= workLine.getRight(); x2++) {
                    if (goingUp && previousLine.contains(x2)) {
                        x2 = (int) previousLine.getRight();
                    }
                    else if (bm.getPixel(x2, yBottomNeighbor) == targetColor) {
                        if (nextBottomLine == null) {
                            nextBottomLine = new HorizontalLine(x2, yBottomNeighbor);
                        }
                        else {
                            nextBottomLine.union(x2);
                        }

                        bm.setPixel(x2, yBottomNeighbor, replacementColor);
                    }
                    else if (nextBottomLine != null) {
                        pendings.push(new Pending(workLine, nextBottomLine));
                        nextBottomLine = null;
                    }
                }

                if (nextBottomLine != null) {
                    pendings.push(new Pending(workLine, nextBottomLine));
                }
            }
        }

        toFloatArray(result);
    }

    /**
     * Run i fills slots i*4 to i*4+3.
     */
    private void toFloatArray(List<HorizontalLine> linesList) {
        this.lines = new float[linesList.size() * 4];

        for (int i = 0; i < linesList.size(); i++) {
            HorizontalLine line = linesList.get(i);
            System.arraycopy(line.asArray(), 0, lines, i * 4, 4);
        }
    }

    public float[] getLines() {
        return lines;
    }

    public RectF getBounds() {
        return bounds;
    }

    /**
     * Only sets the flag; fill checks it in every loop and still builds the line array from the
     * runs gathered so far.
     */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Pairs a run to widen (pending) with the run it was found from (previous), so the scan of the
     * parent's row can skip pixels already filled.
     */
    private class Pending {
        Pending(HorizontalLine previous, HorizontalLine pending) {
            this.previous = previous;
            this.pending = pending;
        }

        HorizontalLine previous;
        HorizontalLine pending;
    }

    private class PassStrategy {
        private int replacementColor;
        private int targetColor;
        private int w;
        private int h;

        private static final int TRANS = 0;
        private static final int OPAQUE = 255;
        private static final int HALF = 1;

        private Bitmap bm;
        private boolean enteredHalf;

        PassStrategy(Bitmap bm, int targetColor, int replacementColor) {
            this.bm = bm;
            this.h = bm.getHeight();
            this.w = bm.getWidth();
            this.targetColor = targetColor;
            this.replacementColor = replacementColor;
            this.enteredHalf= false;
        }

        boolean checkAndAdjustStrategyAndSetPixel(int x, int y) {
            boolean result;
            if (x < 0 || x >= w || y < 0 || y >= h) {
                result = false;
            }
            else {
                int color = bm.getPixel(x, y);
                boolean colorPass = color == targetColor;
                if (colorPass) {
                    result = true;
                }
                else {
                    int transStatus = getTransStatus(color);
                    if (enteredHalf) {
                        result = !(transStatus == TRANS || transStatus == OPAQUE);
                    }
                    else {
                        if (transStatus == HALF) {
                            enteredHalf = true;
                            result = true;
                        }
                        else {
                            result = false;
                        }
                    }
                }

                if (result) {
                    bm.setPixel(x, y, replacementColor);
                }
            }

            return result;
        }

        private int getTransStatus(int color) {
            int a = Color.alpha(color);

            return a == 0 ? TRANS : a == 255 ? OPAQUE : HALF;
        }
    }
}
