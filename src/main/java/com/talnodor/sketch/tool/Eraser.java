/*
 * A pen that erases: its paint clears pixels under the stroke instead of adding colour, it offers
 * no colour picker, and its icon is never tinted, while width stays adjustable.
 */
package com.talnodor.sketch.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.talnodor.sketch.R;

public class Eraser extends Pen {

    public static final ToolProvider PROVIDER = new ToolProvider() {
        private static final String INTERNAL_NAME = "Eraser";

        @Override
        public String getInternalName() {
            return INTERNAL_NAME;
        }

        @Override
        public int getExternalNameResId() {
            return R.string.toolNameEraser;
        }

        @Override
        public int getIconDrawableId() {
            return R.drawable.ic_tool_eraser;
        }

        @Override
        public Tool newInstance(ToolBox toolBox) {
            return new Eraser(toolBox);
        }
    };

    public Eraser(ToolBox toolBox) {
        super(toolBox);
        previewIconResId = R.drawable.ic_tool_eraser;
    }

    // there is no more than width in eraser, we just use default
    @Override
    public View getAttributeConfigView(Context context) {
        return null;
    }

    @Override
    public boolean colorful() {
        return false;
    }

    @Override
    public boolean resizable() {
        return true;
    }

    /**
     * DST_IN keeps the destination scaled by the source alpha, so alpha 0 removes what lies under
     * the stroke; setAlpha comes after super.getPaint because that call sets the colour, and
     * setting a colour also resets alpha.
     */
    @Override
    public Paint getPaint() {
        Paint paint = super.getPaint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setAlpha(0);
        return paint;
    }

    @Override
    public int getColor() {
        // A fixed grey, used wherever Pen reads getColor, such as the size preview and the paint's
        // colour channels.
        return Color.parseColor("#b2b2b2");
    }

    @Override
    public ToolProvider getProvider() {
        return PROVIDER;
    }

}
