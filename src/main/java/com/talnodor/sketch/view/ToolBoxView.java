/*
 * Creates the ToolBox and switches between two child views, a compact tool view and a full tool
 * selector, showing one at a time. Clicking either child flips to the other, showToolSelector sets
 * the choice directly, and the back key closes the selector when it is open. Colour and
 * preview-scale providers are passed only to the compact view.
 */
package com.talnodor.sketch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talnodor.sketch.R;
import com.talnodor.sketch.graphic.ColorProvider;
import com.talnodor.sketch.tool.ToolBox;
import com.talnodor.sketch.tool.ToolPreviewScaleProvider;

public class ToolBoxView extends FrameLayout {
    private FastToolView fastToolView;
    private ToolSelectorView toolSelectorView;
    private View currentView;
    private ToolBox toolbox;

    public ToolBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ToolBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToolBoxView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        inflate(getContext(), R.layout.tool_box_view, this);
        findViews();
        setListeners();
        initToolbox();
        // Starts on the compact view; switchView then hides the selector.
        currentView = fastToolView;
        switchView();
        // Focus lets this view receive the back key in onKeyDown and onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void initToolbox() {
        // Both children share this one toolbox, so a selection made in one is seen by the other.
        toolbox = ToolBox.newInstance(getContext(), this);
        fastToolView.setToolBox(toolbox);
        toolSelectorView.setToolBox(toolbox);
    }

    private void findViews() {
        fastToolView = findViewById(R.id.fastToolView);
        toolSelectorView = findViewById(R.id.toolSelectorView);
    }
    
    private void setListeners() {
        OnClickListener viewSwitcher = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each child's click toggles to the other child.
                switch (v.getId()) {
                case R.id.fastToolView:
                    currentView = toolSelectorView;
                    break;
                case R.id.toolSelectorView:
                    currentView = fastToolView;
                    break;
                }
                switchView();
            }
        };
        fastToolView.setOnClickListener(viewSwitcher);
        toolSelectorView.setOnClickListener(viewSwitcher);
    }
    
    private void switchView() {
        for (View v : new View[] { toolSelectorView, fastToolView }) {
            // INVISIBLE rather than GONE keeps the hidden child laid out; ToolSelectorView
            // refreshes itself when it becomes visible.
            v.setVisibility(v == currentView ? VISIBLE : INVISIBLE);
        }
    }
    
    public void showToolSelector(boolean show) {
        currentView = show ? toolSelectorView : fastToolView;
        switchView();
    }
    
    public void save() {
        toolbox.save(getContext());
    }
    
    public ToolBox getToolBox() {
        return toolbox;
    }
    
    public void setColorProvider(ColorProvider colorProvider) {
        fastToolView.setColorProvider(colorProvider);
    }
    
    public void setToolPreviewScaleProvider(ToolPreviewScaleProvider provider) {
        fastToolView.setToolPreviewScaleProvider(provider);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is consumed on key down only while the selector shows, so the matching key up
            // below can close it; otherwise the default handling runs.
            if (currentView == toolSelectorView) {
                processed = true;
            } else {
                processed = super.onKeyDown(keyCode, event);
            }
            break;
        default:
            processed = super.onKeyDown(keyCode, event);
            break;
        }
        return processed;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (currentView == toolSelectorView) {
                // Closing on key up returns to the compact view and consumes the event, so the
                // back press goes no further.
                showToolSelector(false);
                invalidate();
                processed = true;
            } else {
                processed = super.onKeyUp(keyCode, event);
            }
            break;
        default:
            processed = super.onKeyUp(keyCode, event);
            break;
        }
        return processed;
    }
    
}
