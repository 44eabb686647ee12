/*
 * Turns two-finger gestures on a SketchView into pan and zoom of the selected pictures, or of the
 * whole sketch when nothing is selected. Pointer events update a MultitouchParam, and each changed
 * move feeds the zoom and pan between the old and new param into a MultitouchCommand while a toast
 * shows the zoom. Outside touch-drawing mode, lifting the last finger starts a Fling that keeps
 * panning with decaying speed; in touch-drawing mode the gesture ends when the second finger
 * lifts. gestureEnd closes the command and records it for undo unless the target was the root.
 */
package com.talnodor.sketch.view.touchlistener;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;

import com.talnodor.sketch.command.MultitouchCommand;
import com.talnodor.sketch.graphic.ActivePicture;
import com.talnodor.sketch.view.SketchView;

import java.util.Collection;

import my.talnodor.common.math.Complex;
import my.talnodor.common.physics.Movement;
import my.talnodor.common.view.touch.MotionEventHelper;
import my.talnodor.common.widget.SingletonToast;

public class MultitouchListener implements BaseTouchListener {
    private static final long ANIM_INTERVAL = 10;
    private static final float ACCELERATION_DPI = .003f;
    /**
     * Static, and set from the display density on the first touch, so the deceleration scales with
     * screen density: for density 2.0 it is 2 × 0.003 = 0.006.
     */
    private static float absAcceleration;

    private MultitouchParam param;
    private MultitouchCommand command;
    private boolean targetIsRoot;
    private Fling fling;
    private boolean isTouchDrawing = false;
    private boolean gesturing = false;

    private float displayDensity = -1;

    @Override
    public int onTouch(SketchView sketchView, MotionEvent event) {
        int result;
        boolean multitouch = false;

        if (displayDensity < 0) {
            displayDensity = sketchView.getContext().getResources()
                    .getDisplayMetrics().density;
            absAcceleration = displayDensity * ACCELERATION_DPI;
        }

        int action = event.getActionMasked();

        PointF[] pointFs = MotionEventHelper.getPressedPointFs(event);

        // In touch-drawing mode the gesture ends as soon as one of two fingers lifts. Because
        // gesturing is then false before the switch, the POINTER_UP case below does not update
        // param.
        if (gesturing && isTouchDrawing && action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount()==2){
            gestureEnd(sketchView);
            gesturing = false;
        }
        
        switch (action) {
        // These cases fall through. A second finger starts the gesture, any new down cancels a
        // running fling, and all three then refresh the param from the current pointers.
        case MotionEvent.ACTION_POINTER_DOWN:
            if (!gesturing) {
                gestureStart(sketchView, pointFs);
                gesturing = true;
            }
        case MotionEvent.ACTION_DOWN:
            if (fling != null) {
                fling.cancel();
                fling = null;
            }
        case MotionEvent.ACTION_POINTER_UP:
            if (gesturing) {
                if (param == null) {
                    param = new MultitouchParam(isTouchDrawing);
                }
                param.update(pointFs);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (gesturing) {
                SingletonToast.cancel();
                if (!isTouchDrawing) {
                    startFling(sketchView);
                } else {
                    gestureEnd(sketchView);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            multitouch = true;
            if (gesturing) {
                gestureMove(sketchView, pointFs);
            }
            break;
        default:
            break;
        }

        // Every event is marked interesting, but other listeners are cancelled only on a move
        // during a gesture.
        result = FLAG_INTERESTING;
        if (gesturing && multitouch) {
            result |= FLAG_CANCEL_OTHERS;
        }

        return result;
    }

    private void startFling(SketchView view) {
        Complex vel = param.getVelocity();
        param = null;

        float l = vel.abs();
        if (l==0){
            gestureEnd(view);
            return;
        }

        // The acceleration has magnitude absAcceleration and points against the velocity: with
        // velocity (3, 4), length 5 and absAcceleration 0.006, it is (-0.0036, -0.0048).
        float acc_r = -absAcceleration * vel.r/l;
        float acc_i = -absAcceleration * vel.i/l;
        Complex acc = new Complex(acc_r, acc_i);

        Movement mov = new Movement();
        mov.setVelocity(vel);
        mov.setAcceleration(acc);

        fling = new Fling(view, mov);
        view.postDelayed(fling, ANIM_INTERVAL);
    }

    private void gestureStart(final SketchView view, PointF... pointFs) {
        isTouchDrawing = view.isTouchDrawing();
        ActivePicture root = view.getRootActivePicture();
        // When nothing is selected the root itself becomes the target, and targetIsRoot keeps the
        // resulting command out of the undo history.
        Collection<ActivePicture> target = root.getSelectedLeaves();
        if (target.isEmpty()) {
            target.add(root);
            targetIsRoot = true;
        } else {
            targetIsRoot = false;
        }

        // Acts only while a fling runs: it stops the fling, ends the gesture and vibrates the
        // device for 30 ms.
        MultitouchCommand.GestureFailedListener stopFling = new MultitouchCommand.GestureFailedListener() {
            @Override
            public void onGestureFailed() {
                if (fling != null) {
                    fling.cancel();
                    fling = null;
                    gestureEnd(view);

                    Context context = view.getContext();
                    Vibrator vibrator = (Vibrator) context
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(30);
                }
            }
        };

        command = new MultitouchCommand(stopFling, target
                .toArray(new ActivePicture[0]));
    }

    private void gestureMove(SketchView view, PointF... pointFs) {
        MultitouchParam old = new MultitouchParam(param);
        param.update(pointFs);
        if (!old.equals(param)) {
            param.applyChange(command, old);

            // The zoom is shown as a whole percent and truncated, so 1.257 becomes "125%".
            int currentZoom = (int) (command.getCurrentZoom() * 100f);
            String toast = currentZoom + "%";

            Context context = view.getContext();
            SingletonToast.show(context, toast, Gravity.CENTER_HORIZONTAL
                    | Gravity.TOP, 0, 0);
            view.invalidate();
        }
    }

    private void gestureEnd(SketchView view) {
        // A gesture that ends with no fling drops its param too, so the next one starts afresh in
        // its own mode.
        param = null;
        command.finish();
        view.invalidate();

        if (!targetIsRoot && command.canRevert()) {
            view.registerChange(command);
        }

        gesturing = false;
    }

    private class Fling implements Runnable {
        final SketchView view;
        final Movement movement;
        final Complex initV;
        boolean isCanceled = false;

        Fling(SketchView view, Movement movement) {
            this.view = view;
            this.movement = movement;
            initV = movement.getVelocity();
        }

        void cancel() {
            isCanceled = true;
        }

        @Override
        public void run() {
            if (isCanceled) {
                return;
            }
            Complex vel = movement.getVelocity();
            Complex pan = vel.times(ANIM_INTERVAL);

            // The fling ends once the velocity is zero or either component has changed sign
            // relative to the starting velocity, so deceleration never carries the movement
            // backwards.
            if (pan.abs() == 0 || pan.r * initV.r < 0 || pan.i * initV.i < 0) {
                gestureEnd(view);
                cancel();
                return;
            }

            // Each frame applies only that frame's pan, velocity times ANIM_INTERVAL, with zoom
            // fixed at 1.
            command.setPan(pan.r, pan.i);
            command.setZoom(1);
            command.onGoing();
            view.invalidate();
            view.postDelayed(this, ANIM_INTERVAL);
        }
    }
}
