/*
 * Shows messages through one shared Toast, created on first use from the application context, so
 * each call replaces the text instead of stacking new toasts.
 */
package my.talnodor.common.widget;

import android.content.Context;
import android.widget.Toast;

public class SingletonToast {
    
    private static Toast toast;
    
    public static Toast show(Context context, String text, int gravity, int xOffset, int yOffset) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        
        // A change of placement cancels the showing toast so that it reappears at the new
        // position.
        if (toast.getGravity() != gravity || toast.getXOffset() != xOffset || toast.getYOffset() != yOffset) {
            toast.setGravity(gravity, xOffset, yOffset);
            toast.cancel();
        }
        
        toast.setText(text);
        toast.show();
        
        return toast;
        
    }
    
    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
