/*
 * Records a pinch or pan gesture on one or more pictures as an undoable command. The constructor
 * snapshots each worker's matrix. Each onGoing post-applies the stored zoom factor and pan offset,
 * marks the command revertible once any transform takes effect, and calls the failure listener
 * when one is refused. The first undo snapshots the matrices left after the gesture; after that,
 * undo and redo copy a stored snapshot back into every worker.
 */
package com.talnodor.sketch.command;

import android.graphics.Matrix;

import com.talnodor.sketch.graphic.ActivePicture;

import java.util.HashMap;

/**
 * The command for a MultitouchGestureDetector
 */
public class MultitouchCommand extends Command {

    public interface GestureFailedListener {
        void onGestureFailed();
    }

    private float x, y;
    private float zoomFactor = 1f;
    private HashMap<ActivePicture, Matrix> oldMatrices = new HashMap<ActivePicture, Matrix>();
    private HashMap<ActivePicture, Matrix> newMatrices = new HashMap<ActivePicture, Matrix>();
    private float currentZoom = 1f;
    private GestureFailedListener failedListener;

    /**
     * Build this before the gesture moves anything, because the matrices captured here are what
     * undo restores.
     */
    public MultitouchCommand(GestureFailedListener failedListener, ActivePicture... workers) {
        super(workers);
        saveMatrices(oldMatrices);
        this.failedListener = failedListener;
    }

    public void setPan(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setZoom(float factor) {
        this.zoomFactor = factor;
    }

    /**
     * The stored values are steps, not totals: two onGoing calls with zoom 1.1 leave a scale of
     * 1.21, so callers set only the change since the last event.
     */
    private void apply() {
        for (ActivePicture worker : workers) {
            boolean zoomSuccess = worker.zoom(zoomFactor);
            boolean panSuccess = worker.pan(x, y);
            if (zoomSuccess || panSuccess) {
                setCanRevert(true);
            }

            // This runs per worker, so the listener may fire several times in one step.
            if (!zoomSuccess || !panSuccess) {
                failedListener.onGestureFailed();
            }

            updateCurrentZoom(worker);
        }
    }

    private void updateCurrentZoom(ActivePicture worker) {
        float[] v = new float[9];
        worker.getMatrix().getValues(v);
        // With several workers only the last worker's value is kept.
        currentZoom = v[Matrix.MSCALE_X];
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public void onGoing() {
        this.apply();
    }

    @Override
    public void finish() {
        // Nothing to add: onGoing already applied every step.
    }

    @Override
    public void undo() {
        // Remember the state after the gesture before the first undo, so redo can restore it
        if (newMatrices.isEmpty()) {
            saveMatrices(newMatrices);
        }
        applyMatrices(oldMatrices);
    }
    @Override
    public void redo() {
        applyMatrices(newMatrices);
    }

    private void saveMatrices(HashMap<ActivePicture, Matrix> dest) {
        for (ActivePicture worker : workers) {
            // Copies are kept because getMatrix hands back the live matrix that later transforms
            // keep changing.
            dest.put(worker, new Matrix(worker.getMatrix()));
        }
    }

    private void applyMatrices(HashMap<ActivePicture, Matrix> matrices) {
        for (ActivePicture worker : workers) {
            worker.setMatrix(matrices.get(worker));
        }
    }


}
