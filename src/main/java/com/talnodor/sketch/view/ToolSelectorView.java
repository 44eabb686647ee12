/*
 * Shows each tool in the toolbox as an icon in a row and gives the selected icon a background
 * tinted with that tool's colour. The selected tool's settings view sits in a balloon panel whose
 * arrow points at that icon. refresh rebuilds the row and the panel from the toolbox; it runs on
 * setToolBox, on becoming visible, and after a click selects a tool that has settings. After each
 * layout the panel is placed above the row and the arrow recomputed.
 */
package com.talnodor.sketch.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.ColorfulDrawable;
import com.talnodor.sketch.tool.Tool;
import com.talnodor.sketch.tool.ToolBox;

import java.util.Observable;
import java.util.Observer;

import my.talnodor.common.graphics.BalloonDrawable;

public class ToolSelectorView extends FrameLayout {

    private LinearLayout horizontal;
    private LinearLayout toolConfigParent;
    private ToolBox toolbox;
    private ColorfulDrawable bgToolSelected;
    private BalloonDrawable toolConfigBg;
    private View selectedToolView;
    /**
     * Re-tints the selected icon whenever the selected tool notifies its observers.
     */
    private Observer toolColorObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            setBgToolSelectedColor();
        }
    };

    @TargetApi(11)
    public ToolSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ToolSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolSelectorView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        inflate(getContext(), R.layout.tool_selector_view, this);
        horizontal = findViewById(R.id.horizontal);
        toolConfigParent = findViewById(R.id.toolConfigParent);
        toolConfigBg = new BalloonDrawable(getResources().getDrawable(R.drawable.bg_balloon_body),
                getResources().getDrawable(R.drawable.bg_balloon_arrow));
        // Tinted selected-tool background; its intrinsic size also sets every icon's size in
        // refresh.
        bgToolSelected = new ColorfulDrawable((LayerDrawable) getResources().getDrawable(R.drawable.bg_tool_selected), 1);
    }
    
    private void refreshConfigBg() {
        if (selectedToolView != null) {
            // The arrow's x within the panel is the icon's centre in this view minus the panel's
            // left edge: a row at 20, an icon at 100 with width 48 and a panel at 10 give 20 + 100
            // + 24 - 10 = 134.
            int balloonArrowOffset = horizontal.getLeft()
                    + selectedToolView.getLeft()
                    + selectedToolView.getWidth() / 2
                    - toolConfigParent.getLeft();
            toolConfigBg.setPointingX(balloonArrowOffset);
        }
        toolConfigParent.setBackgroundDrawable(toolConfigBg);
    }

    private void setBgToolSelectedColor() {
        Tool tool = toolbox.getSelected();
        bgToolSelected.setColor(tool.getColor());
        // Clearing first makes the second call a real change even when asDrawable returns the same
        // instance, so the new colour shows.
        selectedToolView.setBackgroundDrawable(null);
        selectedToolView.setBackgroundDrawable(bgToolSelected.asDrawable());
    }
    
    public void setToolBox(ToolBox toolbox) {
        this.toolbox = toolbox;
        refresh();
    }
    
    private void refresh() {
        // Everything is rebuilt, so selectedToolView is cleared and set again only when a row
        // entry matches the current selection.
        horizontal.removeViews(0, horizontal.getChildCount());
        selectedToolView = null;
        for (int i = 0; i < toolbox.size(); i++) {
            final Tool tool = toolbox.get(i);
            ImageView toolView = new ImageView(getContext());
            int w = bgToolSelected.asDrawable().getIntrinsicWidth();
            int h = bgToolSelected.asDrawable().getIntrinsicHeight();
            toolView.setLayoutParams(new LayoutParams(w, h));
            
            boolean selected = toolbox.getSelected() == tool;
            if (selected) {
                selectedToolView = toolView;
                // Observable ignores an observer that is already added, so repeated refreshes
                // don't stack notifications from the same tool.
                tool.addObserver(toolColorObserver);
                setBgToolSelectedColor();
            }
            toolView.setImageDrawable(tool.getIconDrawable());
            toolView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Only icons that are not selected react to clicks.
            if (!selected) {
                toolView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toolbox.select(tool);
                        // Choosing a tool without settings ends the selection: performClick fires
                        // this view's click listener, which ToolBoxView uses to switch back to the
                        // compact view. Choosing a tool with settings keeps the selector open and
                        // rebuilds it to show them.
                        if (tool.getAttributeConfigView(getContext()) == null) {
                            performClick();
                        } else {
                            refresh();
                            tool.onAttributeConfigViewShown(true);
                        }
                    }
                });
            }
            horizontal.addView(toolView);
        }
        // The panel holds only the selected tool's settings view; when there is none it is hidden
        // but keeps its place in the layout.
        View config = toolbox.getSelected().getAttributeConfigView(getContext());
        toolConfigParent.removeViews(0, toolConfigParent.getChildCount());
        if (config != null) {
            toolConfigParent.setVisibility(View.VISIBLE);
            toolConfigParent.addView(config);
        } else {
            toolConfigParent.setVisibility(View.INVISIBLE);
        }
        requestLayout();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        boolean shown = visibility == VISIBLE;
        if (shown) {
            refresh();
        }
        // toolbox is null until setToolBox, and visibility can change before that. After
        // refresh, which creates the settings view the first time.
        if (toolbox != null)
            toolbox.getSelected().onAttributeConfigViewShown(shown);
        super.onVisibilityChanged(changedView, visibility);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // A bottom margin equal to the row's height puts the panel above the row. The arrow is
            // recomputed after super lays out the children, because it uses their final positions.
            LayoutParams lp = (LayoutParams) toolConfigParent.getLayoutParams();
            lp.bottomMargin = horizontal.getMeasuredHeight();
        }
        super.onLayout(changed, left, top, right, bottom);
        refreshConfigBg();
    }
}
