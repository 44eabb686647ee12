/*
 * Stand-in for de.sellerix' colour selector library, which no registry serves: the user picks an
 * opaque colour on red, green and blue bars.
 */
package de.sellerix.common.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorSelectorView extends LinearLayout {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final SeekBar[] bars = new SeekBar[3];
    private OnColorChangedListener listener;

    public ColorSelectorView(Context context) {
        super(context);
        init();
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        SeekBar.OnSeekBarChangeListener onBarChanged = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    notifyColorChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(getContext());
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(onBarChanged);
            addView(bars[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the colour; the listener hears it as a change too.
     */
    public void setColor(int color) {
        bars[0].setProgress(Color.red(color));
        bars[1].setProgress(Color.green(color));
        bars[2].setProgress(Color.blue(color));
        notifyColorChanged();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void notifyColorChanged() {
        if (listener != null) {
            listener.colorChanged(Color.rgb(bars[0].getProgress(), bars[1].getProgress(),
                    bars[2].getProgress()));
        }
    }
}
