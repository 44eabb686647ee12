/*
 * Freehand drawing tool holding a stroke width and an ARGB colour. setSize and setColor mark the
 * tool changed and notify observers, and the preview and icon drawables register observers on
 * first request and redraw from then on. PenTouchListener turns touches into strokes using
 * getPaint, while load and toJSONObject carry width and colour under the keys w and c.
 */
package com.talnodor.sketch.tool;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.ColorfulDrawable;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

import de.sellerix.common.ui.color.ColorSelectorView;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import my.talnodor.common.graphics.Paints;
import my.talnodor.common.math.MathUtils;

import org.json.JSONException;
import org.json.JSONObject;

class Pen extends Tool {

    public static final ToolProvider PROVIDER = new ToolProvider() {
        private static final String INTERNAL_NAME = "Pen";

        @Override
        public String getInternalName() {
            return INTERNAL_NAME;
        }

        @Override
        public int getExternalNameResId() {
            return R.string.toolNamePen;
        }

        @Override
        public int getIconDrawableId() {
            return R.drawable.ic_tool_pen;
        }

        @Override
        public Tool newInstance(ToolBox toolBox) {
            return new Pen(toolBox);
        }
    };

    private static final String KEY_WIDTH = "w";
    private static final String KEY_COLOR = "c";

    /**
     * Bounds for setSize: a requested size of 0.5 truncates to 0 and becomes 1, and 20000 becomes
     * 10000.
     */
    private static final int MIN_WIDTH = 1;
    private static final int MAX_WIDTH = 10000;

    private int width = 5;
    private int color = 0xff000000;

    private Drawable preview;
    private ShapeDrawable previewShape;

    private ColorfulDrawable iconDrawable;

    private List<BaseTouchListener> touchListeners
            = Arrays.asList(new PenTouchListener(this));

    private ColorSelectorView colorSelectorView;

    protected int previewIconResId = R.drawable.ic_tool_pen;

    public Pen(ToolBox toolBox) {
        super(toolBox);
    }

    @Override
    public List<BaseTouchListener> getTouchListeners() {
        return touchListeners;
    }

    @Override
    public Drawable getPreviewDrawable() {
        // Built once; the observer added here refreshes the same drawable whenever width or colour
        // changes.
        if (preview == null) {
            preview = createPreview();
            refreshPreview(preview);
            addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    refreshPreview(preview);
                }
            });
        }
        return preview;
    }


    /**
     * refreshPreview edits previewShape, which only this method assigns, so an override that
     * returns another drawable still relies on previewShape being set here.
     */
    protected Drawable createPreview() {
        OvalShape shape = new OvalShape();
        previewShape = new ShapeDrawable(shape);
        return previewShape;
    }

    protected void refreshPreview(Drawable preview) {
        int parentH = preview.getIntrinsicHeight();
        // The oval fills a width-by-width square whose bottom edge rests at the preview's
        // intrinsic height; for width 5 and height 40 it spans y 35 to 40.
        previewShape.setBounds(0, parentH - width, width, parentH);
        previewShape.getPaint().setColor(getColor());
        previewShape.setIntrinsicWidth(width);
        previewShape.setIntrinsicHeight(width);
    }

    @Override
    public Drawable getIconDrawable() {
        if (iconDrawable == null) {
            iconDrawable = createIconDrawable();
            addObserver(new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    refreshIcon();
                }
            });
            refreshIcon();
        }
        return iconDrawable.asDrawable();
    }

    private void refreshIcon() {
        // Only colourful tools tint the icon; Eraser returns false here and keeps the icon's own
        // colours.
        if (colorful()) {
            iconDrawable.setColor(getColor());
        }
    }

    protected ColorfulDrawable createIconDrawable() {
        // getProvider is overridden by each subclass, so each one loads the icon named by its own
        // provider.
        Drawable d = getContext().getResources().getDrawable(getProvider().getIconDrawableId());
        return new ColorfulDrawable(d);
    }

    @Override
    public void setSize(float size) {
        // The size is truncated to int, so 5.9 becomes 5, and clamped as the middle of the three.
        // Observers fire only when the resulting width differs.
        int newWidth = MathUtils.objAtSorted(1, new Integer[]{MIN_WIDTH, (int) size, MAX_WIDTH});
        if (newWidth != width) {
            width = newWidth;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public float getSize() {
        return width;
    }

    @Override
    public void setColor(int newColor) {
        // Notifies only on a real change, so the selector echoing the current colour back triggers
        // no refresh.
        if (color != newColor) {
            color = newColor;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public View getAttributeConfigView(Context context) {
        if (colorSelectorView == null) {
            // Created once and reused; a picked colour goes through setColor, so the preview and
            // icon follow.
            ColorSelectorView.OnColorChangedListener l =
                    new ColorSelectorView.OnColorChangedListener() {
                        @Override
                        public void colorChanged(int color) {
                            setColor(color);
                        }
                    };

            colorSelectorView = new ColorSelectorView(context);
            colorSelectorView.setOnColorChangedListener(l);
            colorSelectorView.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.FILL_PARENT,
                            FrameLayout.LayoutParams.FILL_PARENT)
            );
            colorSelectorView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        return colorSelectorView;
    }

    @Override
    public void onAttributeConfigViewShown(boolean shown) {
        if (shown) {
            if (colorSelectorView != null) {
                // The colour may have changed while the selector was hidden, for instance by load,
                // so it is resynced each time the selector is shown.
                colorSelectorView.setColor(color);
            }
        }
        super.onAttributeConfigViewShown(shown);
    }

    @Override
    public void load(JSONObject jsonObject) throws JSONException {
        // Values must be stored as integers, since they are cast to Integer, and a missing key
        // makes get throw JSONException. Fields are set directly, so neither the setSize clamp nor
        // observer notification applies.
        width = (Integer) jsonObject.get(KEY_WIDTH);
        color = (Integer) jsonObject.get(KEY_COLOR);
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj;
        try {
            obj = new JSONObject();
            obj.put(KEY_WIDTH, width);
            obj.put(KEY_COLOR, color);
        } catch (JSONException e) {
            // A failed put yields null instead of a partial object.
            obj = null;
        }
        return obj;
    }

    @Override
    public ToolProvider getProvider() {
        return PROVIDER;
    }

    @Override
    public int getColor() {
        return color;
    }

    public Paint getPaint() {
        // Each call copies the shared path paint, so callers such as Eraser can alter the result
        // freely; a stroke keeps the paint it took when it began.
        Paint p = new Paint(Paints.getPathPaint());
        p.setColor(getColor());
        p.setStrokeWidth(getSize());
        return p;
    }

}
