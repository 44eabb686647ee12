/*
 * A fill tool built on Pen: it keeps Pen's colour, preview and saved state, but swaps the stroke
 * listener for a single BucketTouchListener and reports itself as not resizable, so width plays no
 * part.
 */
package com.talnodor.sketch.tool;

import com.talnodor.sketch.R;
import com.talnodor.sketch.view.touchlistener.BaseTouchListener;

import java.util.Arrays;
import java.util.List;

public class Bucket extends Pen {

    public static final ToolProvider PROVIDER = new ToolProvider() {
        private static final String INTERNAL_NAME = "Bucket";

        @Override
        public String getInternalName() {
            return INTERNAL_NAME;
        }

        @Override
        public Tool newInstance(ToolBox toolBox) {
            return new Bucket(toolBox);
        }

        @Override
        public int getIconDrawableId() {
            return R.drawable.ic_tool_bucket;
        }

        @Override
        public int getExternalNameResId() {
            // no external name
            return 0;
        }
    };

    /**
     * Created per instance and returned unchanged by getTouchListeners, so each bucket has its own
     * listener and its own fill state.
     */
    private List<BaseTouchListener> touchListeners
            = Arrays.asList(new BucketTouchListener(this));

    public Bucket(ToolBox toolBox) {
        super(toolBox);
    }

    @Override
    public List<BaseTouchListener> getTouchListeners() {
        return touchListeners;
    }

    @Override
    public boolean resizable() {
        return false;
    }

    @Override
    public ToolProvider getProvider() {
        return PROVIDER;
    }

}
