package de.sellerix.common.ui.color;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Color selector with confirm and cancel buttons. Confirm reports the latest picked color and
 * cancel reports the initial color.
 */
public class ColorSelectorViewWithButtons extends LinearLayout {

    private ColorSelectorView selectorView;
    private Button confirm;
    private Button cancel;
    private ColorSelectorView.OnColorChangedListener onGoingListener;
    private ColorSelectorView.OnColorChangedListener cancelListener;
    private ColorSelectorView.OnColorChangedListener confirmListener;
    private int initColor = Color.BLACK;
    private int color = Color.BLACK;

    public ColorSelectorViewWithButtons(Context context) {
        super(context);

        init();
    }

    public ColorSelectorViewWithButtons(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Sets the listener that listens to while a color is selected
     */
    public ColorSelectorViewWithButtons setOnGoing(
            ColorSelectorView.OnColorChangedListener onGoingListener) {
        // Setters return this so calls can be chained.
        this.onGoingListener = onGoingListener;
        return this;
    }

    /**
     * Sets the listener that listens to the selected color if the cancel
     * button is clicked
     */
    public ColorSelectorViewWithButtons setCancel(
            ColorSelectorView.OnColorChangedListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Set the listener that listens to the selected color if the confirm
     * button is clicked
     */
    public ColorSelectorViewWithButtons setConfirm(
            ColorSelectorView.OnColorChangedListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * sets up the view
     */
    private void init() {
        LayoutInflater li = LayoutInflater.from(getContext());
        // Inflated with this view as the root, so the children are looked up through v.
        View v = li.inflate(R.layout.color_selector_view_with_buttons, this);
        setOrientation(VERTICAL);

        selectorView = v.findViewById(R.id.selectorView);
        confirm = v.findViewById(R.id.confirm);
        cancel = v.findViewById(R.id.cancel);

        selectorView
                .setOnColorChangedListener(new ColorSelectorView.OnColorChangedListener(){
                    @Override
                    public void colorChanged(int color) {
                        colorChangedInternal(color);
                    }
                });

        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored.
                if(confirmListener != null)
                    confirmListener.colorChanged(color);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Reports initColor rather than the current pick, so the caller can revert.
                if(cancelListener != null)
                    cancelListener.colorChanged(initColor);
            }
        });

        // Applies the default black to both buttons and the selector during construction.
        setInitColor(initColor);
    }

    private void colorChangedInternal(int color) {
        // Only the confirm button previews the pick; the cancel button keeps showing initColor.
        setButtonColor(confirm, color);

        if (onGoingListener!=null){
            onGoingListener.colorChanged(color);
        }
        // Stored after the on-going listener runs; confirm reports this value.
        this.color = color;
    }

    /**
     * Sets the initial color that concerns both buttons
     * and the pointer
     */
    public ColorSelectorViewWithButtons setInitColor(int initColor) {
        this.initColor = initColor;
        setButtonColor(confirm, initColor);
        setButtonColor(cancel, initColor);
        selectorView.setColor(initColor);
        return this;
    }

    /**
     * sets the given button that it uses the given color as it's background-color
     * and the opposite color as it's text color
     */
    private void setButtonColor(Button btn, int color) {
        btn.setBackgroundColor(color);
        // Inverts the RGB bits and forces full alpha for contrast: 0xFF336699 gives 0xFFCC9966.
        int textColor = (~color) | 0xff000000;
        btn.setTextColor(textColor);
    }
}
