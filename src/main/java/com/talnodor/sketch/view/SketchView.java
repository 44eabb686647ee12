/*
 * Holds the layered picture tree, draws it, records edits in an undo history and reports save,
 * undo and redo state changes to a single observer. Touch input goes through a
 * TouchEventDispatcher that is rebuilt from two fixed listeners plus the selected tool's listeners
 * whenever the toolbox selection changes. load must run before the view is sized, because
 * onSizeChanged fits the picture that load creates, and saving, getColor and the scale getters
 * read it too. While drawing, showGlass can place a circle above the finger that repaints the
 * picture lying under it.
 */
package com.talnodor.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talnodor.sketch.R;
import com.talnodor.sketch.command.Command;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.graphic.BitmapActivePicture;
import com.talnodor.sketch.graphic.ColorProvider;
import com.talnodor.sketch.graphic.GroupOfActivePicture;
import com.talnodor.sketch.graphic.RootActivePicture;
import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.tool.ToolBox;
import com.talnodor.sketch.tool.ToolPreviewScaleProvider;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;
import com.talnodor.sketch.view.touchlistener.Dragger;
import com.talnodor.sketch.view.touchlistener.MultitouchListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import my.talnodor.common.SharedPreferencesHelper;
import my.talnodor.common.utils.History;
import my.talnodor.sketch.adapter.RecordableCommand;

public class SketchView extends FrameLayout implements ColorProvider, ToolPreviewScaleProvider {

    private static final String PREFS_NAME = "SketchView";
    private static final String PREFS_KEY_BG_COLOR = "bgColor";
    private ToolBoxView toolBoxView;
    private SketchObserver observer;
    private History history = new History(null);
    /**
     * One-pixel ARGB target that getColor draws the picture into to read back a single colour.
     */
    private Bitmap colorExtractBitmap = Bitmap.createBitmap(1, 1,
            Bitmap.Config.ARGB_8888);
    private Canvas colorExtractCanvas = new Canvas(colorExtractBitmap);
    private RootActivePicture rootActivePicture;
    /**
     * Starts true, so a new view counts as saved until the first change, undo or redo.
     */
    private boolean saved = true;
    /**
     * The last undo and redo availability sent to the observer, kept so it is told only on
     * transitions.
     */
    private boolean undoable;
    private boolean redoable;
    private Tool selectedTool;
    private boolean isTouchDrawing = false;
    Rect dirty = new Rect();
    TouchEventDispatcher touchEventDispatcher;
    private Drawable glass;
    private int glassR;
    private float touchToGlassDistance;
    private boolean showGlass;
    /**
     * The area last repainted for the glass, so the next move or hide also clears where it was.
     */
    Rect oldGlassRect;
    private Path glassClipPath;
    
    public SketchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SketchView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        // FrameLayout skips onDraw by default; clearing this flag lets the picture and the glass
        // be painted.
        setWillNotDraw(false);
        inflate(getContext(), R.layout.sketch_view, this);
        toolBoxView = findViewById(R.id.toolBoxView);
        ToolBox toolbox = toolBoxView.getToolBox();
        // Cached so the observer below can tell a real selection change from other toolbox
        // notifications.
        selectedTool = toolbox.getSelected();
        toolbox.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                Tool newSelected = toolBoxView.getToolBox().getSelected();
                if (selectedTool != newSelected) {
                    selectedTool = newSelected;
                    refreshTouchEventListener();
                }
            }
        });
        refreshTouchEventListener();
        toolBoxView.setToolPreviewScaleProvider(this);
        glass = getResources().getDrawable(R.drawable.circle);
        glassR = glass.getIntrinsicWidth() / 2;
        glassClipPath = new Path();
        touchToGlassDistance = getResources().getDimension(R.dimen.touchHintDistanceToFinger);
    }

    private void refreshTouchEventListener() {
        ArrayList<BaseTouchListener> listeners = new ArrayList<BaseTouchListener>();
        // Order matters: the dispatcher calls listeners in list order, and one returning
        // FLAG_CANCEL_OTHERS cancels every other interested listener and ends that event there, so
        // these two fixed listeners see each event before the tool's own.
        listeners.add(new MultitouchListener());
        listeners.add(new Dragger());
        List<BaseTouchListener> toolListeners = selectedTool.getTouchListeners();
        listeners.addAll(toolListeners);
        // A new dispatcher marks no listener interested until the next ACTION_DOWN.
        touchEventDispatcher = new TouchEventDispatcher(listeners);
        setOnTouchListener(touchEventDispatcher);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rootActivePicture != null) {
            rootActivePicture.draw(canvas);
        }
        
        // drawGlass clears showGlass while it re-enters onDraw, which stops the nested pass from
        // drawing the glass again.
        if (showGlass)
            drawGlass(canvas);
    }

    private void drawGlass(Canvas canvas) {
        // Clip to the circle above the finger, then shift the canvas up by the same distance so
        // that the picture under the finger lands inside that circle.
        canvas.save();
        canvas.clipPath(glassClipPath);
        canvas.translate(0, - touchToGlassDistance - glassR);
        // Filling first hides the picture already painted at that spot, so only the shifted copy
        // shows inside the circle.
        canvas.drawColor(getResources().getColor(R.color.sketchViewBG));
        showGlass = false;
        onDraw(canvas);         // call this method recursively
        showGlass = true;
        canvas.restore();
        
        canvas.save();
        canvas.translate(0, - touchToGlassDistance - glassR);
        glass.draw(canvas);
        canvas.restore();
    }
    
    /**
     * inform the view that the picture has been changed. eg. draw a line
     * 
     * @param command
     */
    public void registerChange(Command command) {
        history.record(new RecordableCommand(command));
        setSaved(false);
        onHistoryChanged();
    }

    private void setSaved(boolean newSaved) {
        // The observer hears only real transitions, so a run of edits reports unsaved once.
        if (saved != newSaved) {
            saved = newSaved;
            saveStatusChanged();
        }
    }

    private void saveStatusChanged() {
        if (observer != null) { 
            observer.onSaveStatusChanged(saved);
        }
    }

    public void undo() {
        history.undo();
        // Undo and redo count as edits, so the picture becomes unsaved even when undoing back to
        // the saved state.
        setSaved(false);
        onHistoryChanged();
        invalidate();
    }

    public void redo() {
        history.redo();
        setSaved(false);
        onHistoryChanged();
        invalidate();
    }

    private void onHistoryChanged() {
        if (observer != null) {
            // The cached flags are only updated while an observer is set, so a later observer is
            // told only when availability differs from the cached value.
            boolean newUndoable = getMaxUndo() > 0;
            boolean newRedoable = getMaxRedo() > 0;
            if (undoable != newUndoable) {
                observer.onUndoableChanged(newUndoable);
                undoable = newUndoable;
            }
            if (redoable != newRedoable) {
                observer.onRedoableChanged(newRedoable);
                redoable = newRedoable;
            }
        }
    }

    public int getMaxUndo() {
        return history.getMaxUndo();
    }

    public int getMaxRedo() {
        return history.getMaxRedo();
    }

    /**
     * Builds a new tree: a root with one layer, and the image from source added to it when it can
     * be opened. A missing file leaves the layer empty, and fitContent then sizes it to the view;
     * other read errors show a toast instead of propagating.
     */
    public void load(Uri source) throws IOException {
        rootActivePicture = new RootActivePicture(getContext(), null);
        GroupOfActivePicture layer = new GroupOfActivePicture(getContext(), rootActivePicture);
        if (source != null) {
            try {
                ActivePicture picture = new BitmapActivePicture(getContext(), layer, source);
                layer.append(picture);
            } catch (FileNotFoundException e) {
                // ignore it, use an empty layer whose bound is not determined yet
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.openError, Toast.LENGTH_LONG).show();
            }
        }
        rootActivePicture.append(layer);
        // Set here because getColor draws rootActivePicture, which exists only from this point.
        toolBoxView.setColorProvider(this);
        rootActivePicture.showBounds(true);
        // Restores the colour stored by setPictureBackground, or white if none was stored.
        initPictureBackground();
        invalidate();
    }

    private void initPictureBackground() {
        int pictureBackground = getPictureBackgroundSetting();
        setPictureBackground(pictureBackground);
    }

    public void setPictureBackground(int color) {
        rootActivePicture.setBackgroundColor(color);
        SharedPreferencesHelper.putInt(getContext(), PREFS_NAME, PREFS_KEY_BG_COLOR, color);
    }
    
    public int getPictureBackgroundSetting() {
        return SharedPreferencesHelper.getInt(getContext(), PREFS_NAME, PREFS_KEY_BG_COLOR, Color.WHITE);
    }

    public void save(File dest, CompressFormat compressFormat)
            throws OutOfMemoryError, IOException {
        internalSave(dest, compressFormat);
        setSaved(true);
    }

    /**
     * Writes the same image as save but leaves the saved state unchanged.
     */
    public void saveForShare(File dest, CompressFormat compressFormat)
            throws OutOfMemoryError, IOException {
        internalSave(dest, compressFormat);
    }

    private void internalSave(File dest, CompressFormat compressFormat)
            throws OutOfMemoryError, IllegalArgumentException, IOException {
        // Zoom and pan live in the root matrix. Resetting it to identity writes the picture at its
        // own scale, and finally restores the copy even if saving throws. Bounds are invalidated
        // after each matrix change so they follow the transform.
        Matrix bak = new Matrix(rootActivePicture.getMatrix());
        rootActivePicture.getMatrix().reset();
        rootActivePicture.invalidateBounds();
        try {
            rootActivePicture.save(dest, compressFormat);
        } finally {
            rootActivePicture.getMatrix().set(bak);
            rootActivePicture.invalidateBounds();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Refits only when the width becomes non-zero and differs from the old width; a change to
        // the height alone keeps the current zoom and pan.
        if (w != 0 && w != oldw) {
            configureRootLimit();
            fitContent();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void configureRootLimit() {
        // The limit is the view inset by minVisible on each side: a 1080x1920 view with minVisible
        // 48 gives 48,48 to 1032,1872.
        int minVisible = getResources().getDimensionPixelSize(
                R.dimen.minVisible);
        RectF limit = new RectF(minVisible, minVisible,
                getWidth() - minVisible, getHeight() - minVisible);
        rootActivePicture.setVisibilityLimit(limit);
    }

    /**
     * fit the content to the view and make it at the center
     */
    private void fitContent() {
        // True exactly in the state load leaves when nothing was read: one layer with no children.
        boolean noContent = (rootActivePicture.getChildren().size() == 1)
                & (((GroupOfActivePicture) rootActivePicture.get(0))
                        .getChildren().size() == 0);
        float containerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float containerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        rootActivePicture.getMatrix().reset();
        RectF rootBounds = new RectF();
        if (noContent) {
            rootBounds.set(0, 0,
                    containerWidth,
                    containerHeight);
            rootActivePicture.setBounds(rootBounds);
        } else {
            rootActivePicture.computeBounds(rootBounds);
            // Empty bounds mean the content has no bounds set yet, so bounds are derived from the
            // content and set explicitly.
            if (rootBounds.isEmpty()) {
                RectF contentBounds = new RectF();
                rootActivePicture.invalidateBounds();
                rootActivePicture.computeContentBounds(contentBounds);
                rootActivePicture.getMatrix().mapRect(rootBounds, contentBounds);
                rootActivePicture.setBounds(rootBounds);
            }
        }
        
        rootActivePicture.computeBounds(rootBounds);
        // Only shrinks: a 2000x1000 picture in a 1000x800 area gets the factor 1000/2000 = 0.5,
        // and the height check then compares the recomputed bounds with 800.
        if (containerWidth < rootBounds.width()) {
            rootActivePicture.zoom(
                    containerWidth / rootBounds.width());
            rootActivePicture.computeBounds(rootBounds);
        }
        if (containerHeight < rootBounds.height()) {
            rootActivePicture.zoom(
                    containerHeight / rootBounds.height());
            rootActivePicture.computeBounds(rootBounds);
        }
        // Pans by the gap between the padded area's centre and the picture's centre; for example,
        // an area centre of 540 and a picture centre of 500 pans by 40.
        int x = (int) (getCenterX() - rootBounds.centerX());
        int y = (int) (getCenterY() - rootBounds.centerY());
        rootActivePicture.pan(x, y);
    }

    private float getCenterX() {
        return (getWidth() - getPaddingRight() - getPaddingLeft()) / 2 + getPaddingLeft();
    }

    private float getCenterY() {
        return (getHeight() - getPaddingBottom() - getPaddingTop()) / 2 + getPaddingTop();
    }
    
    public GroupOfActivePicture getRootActivePicture() {
        return rootActivePicture;
    }

    /**
     * this has no impact to current sketch view. just save the tool settings.
     */
    public void saveToolBox() {
        toolBoxView.save();
    }

    /**
     * returns the color of the picture at the given screen position.
     */
    @Override
    public int getColor(float x, float y) {
        // calculate x, y's relative position inside Sketch View
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Converts screen coordinates to view coordinates: a touch at screen (300,500) on a view
        // placed at (0,100) becomes (300,400).
        float xInView = x - location[0];
        float yInView = y - location[1];
        // extract the color
        colorExtractCanvas.save();
        // Shifting by the negated point maps it onto the bitmap's single pixel, so drawing the
        // whole picture paints only that pixel.
        colorExtractCanvas.translate(-xInView, -yInView);
        // Cleared to transparent first, so a spot the picture does not cover returns 0 instead of
        // the previous sample.
        colorExtractBitmap.setPixel(0, 0, 0);
        rootActivePicture.draw(colorExtractCanvas);
        colorExtractCanvas.restore();
        return colorExtractBitmap.getPixel(0, 0);
    }

    /**
     * returns the horizontal scale of the picture.
     */
    @Override
    public float getToolPreviewSX() {
        Matrix m = rootActivePicture.getMatrix();
        float[] values = new float[9];
        m.getValues(values);
        // MSCALE_X equals the horizontal zoom while the matrix holds no rotation or skew.
        return values[Matrix.MSCALE_X];
    }
    
    @Override
    public float getToolPreviewSY() {
        Matrix m = rootActivePicture.getMatrix();
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_Y];
    }
    
    public boolean saved() {
        return saved;
    }

    public void setObserver(SketchObserver listener) {
        this.observer = listener;
    }

    public interface SketchObserver {
        public void onSaveStatusChanged(boolean saved);

        public void onRedoableChanged(boolean redoable);

        public void onUndoableChanged(boolean undoable);
    }

    /**
     * Repaints the bounding box of the x,y pairs, grown by r scaled to the current zoom plus one
     * pixel. It expects at least one pair and ignores a trailing odd value. Points (10,20) and
     * (30,5) with r 2 at zoom 1.5 give the box 10,5 to 30,20, grown by 4 to 6,1 to 34,24.
     */
    public void invalidateInsidePoints(float r, float... xy) {
        float scale = getToolPreviewSX();
        r = r * scale;
        dirty.set((int)xy[0], (int)xy[1], (int)xy[0], (int)xy[1]);
        for (int i = 2, j = 3; j < xy.length; i += 2, j += 2) {
            int x = (int) xy[i];
            int y = (int) xy[j];
            dirty.union(x, y);
        }
        dirty.inset((int)-(1 + r), (int)-(1 + r));
        invalidate(dirty);
    }
    
    public void setIsTouchDrawing(boolean isTouchDrawing) {
        this.isTouchDrawing = isTouchDrawing;
    }

    public boolean isTouchDrawing() {
        return isTouchDrawing;
    }

    public void showGlass(boolean show, float touchingX, float touchingY) {
        // Each move repaints the union of the new and the previous glass areas so no stale ring
        // remains; hiding repaints the last area once and forgets it.
        showGlass = show;
        if (show) {
            Rect rect = new Rect((int) (touchingX - glassR), (int) (touchingY - glassR),
                    (int) (touchingX + glassR), (int) (touchingY + glassR));
            glass.setBounds(rect);
            glassClipPath.reset();
            // The clip circle is centred touchToGlassDistance + glassR above the finger, with a
            // radius of 95% of glassR.
            glassClipPath.addCircle(touchingX, touchingY - touchToGlassDistance - glassR,
                    (int) (glassR * 0.95), Path.Direction.CCW);
            
            // Moved up to where drawGlass paints the ring.
            rect.offset(0, (int) (- touchToGlassDistance - glassR));
            if (oldGlassRect != null)
                rect.union(oldGlassRect);
            invalidate(rect);
            oldGlassRect = rect;
        } else if (oldGlassRect != null) {
            invalidate(oldGlassRect);
            oldGlassRect = null;
        }
    }

    public boolean isGlassShowing() {
        return showGlass;
    }
    
}
