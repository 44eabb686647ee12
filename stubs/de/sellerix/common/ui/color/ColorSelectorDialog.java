/*
 * Stand-in for de.sellerix' colour selector library, which no registry serves: a dialog around
 * ColorSelectorViewWithButtons. Confirm reports the picked colour and closes; cancel only closes.
 */
package de.sellerix.common.ui.color;

import android.app.Dialog;
import android.content.Context;

public class ColorSelectorDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public ColorSelectorDialog(Context context, final OnColorChangedListener listener,
            int initialColor) {
        super(context);
        ColorSelectorViewWithButtons view = new ColorSelectorViewWithButtons(context);
        view.setInitColor(initialColor);
        view.setConfirm(new ColorSelectorView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                listener.colorChanged(color);
                dismiss();
            }
        });
        view.setCancel(new ColorSelectorView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                dismiss();
            }
        });
        setContentView(view);
    }
}
