package com.talsarix.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.talsarix.android.iSuperHeli.BluetoothChat;
import com.talsarix.android.iSuperHeli.HeliUtils;

/**
 * Vertical slider that drives mainMotorValue. Moves whose x leaves the left third are handed to
 * the joystick layout instead.
 */
public class MainMotorLayout extends AbsoluteLayout {

    final private String tag = MainMotorLayout.class.getSimpleName();

    private static LayoutParams layoutParams;
    private int[] positions = new int[2];   // up down variables

    public static ImageView knob = null;         // Motor control slider
    public static ImageView centerView = null;   // joystick thumb, recentered on release
    public static boolean suppressMove = false;  // keeps the joystick still while this slider is touched

    private int touchX = 0;                 // moving sliders
    private int touchY = 0;
    private int pointerState = 0;           // pointer slot to follow, 4 = touch ignored
    /**
     * Holds the joystick's pointerState from before forwarding replaced it with 5.
     */
    private int savedState = 0;

    /** class constructor with Layout file */
    public MainMotorLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    /** second constructor */
    public MainMotorLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
    }

///////////////////////touches///////////////////////////////////////////////////////////////////////////////////

    /** First contact or additional contact going on */
    private int startTouch(int newTouchX, int newTouchY, int pointerState)
    {
        //ignore touches outside the left third of the screen
        if (newTouchX < (BluetoothChat.longSide / 3)) {
            TouchMotorLayout.isActive = false;
            suppressMove = true;
            // positions holds y values here. Seeding both slots keeps the first move's delta at
            // zero.
            positions[1] = newTouchY;
            positions[0] = newTouchY;
            // A new slider touch undoes a forwarded joystick state by restoring the state saved
            // before forwarding.
            if (TouchMotorLayout.pointerState == 5) {
                TouchMotorLayout.pointerState = savedState;
            }
        } else {
            pointerState = 4;
        }
        return pointerState;
    }

    /** Remove all touches or left ones */
    private static void releaseTouch(int newTouchX, MotionEvent event) {
        // A release inside the left third keeps the joystick still and marks it inactive.
        if (newTouchX < (BluetoothChat.longSide / 3)) {
            suppressMove = true;
            TouchMotorLayout.isActive = false;
        }

        // On an up event the lifting pointer is still counted, so a count of 1 means the last
        // finger is leaving. Only then are the joystick thumb and channels reset.
        if (event.getPointerCount() == 1) {
            layoutParams = (LayoutParams) centerView.getLayoutParams();
            layoutParams.x = HeliUtils.thumbCenterX;
            layoutParams.y = HeliUtils.thumbCenterY;
            BluetoothChat.pitchChannel = BluetoothChat.baseChannel;
            BluetoothChat.rollChannel = 64;
            centerView.setLayoutParams(layoutParams);
            BluetoothChat.sensorLocked = false;
            BluetoothChat.verticalLocked = false;
            HeliUtils.forceHideToast(BluetoothChat.offsetToast);
        }
    }

    //****************SLIDER TOUCH HANDLED HERE***********************************
    /** Capture touch events (Touch screen, at least one pointer on screen) */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /** At least one pointer on screen */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // knob and centerView must be assigned before touches arrive, because both are read
        // without checks.
        layoutParams = (LayoutParams) knob.getLayoutParams();

        switch (event.getAction()) {
            //Primary pointer makes first contact
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                pointerState = startTouch(touchX, touchY, 0); // first point it is
                // Down events return early, so the releaseTouch after the switch runs only for up,
                // pointer-up and cancel.
                return true;

            //Primary pointer (Usually index 0) is released, likely ending touch
            case MotionEvent.ACTION_UP:
                touchX = (int) event.getX();
                break;

            //Pointer already down on screen moves
            case MotionEvent.ACTION_MOVE:
                //pointerState selects which pointer index drives the slider
                switch (pointerState) {
                    //Screen is being touched and this is the only touch so far
                    case 0:
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        break;

                    //Screen is being touched and a second touch is made
                    case 1:
                        touchX = (int) event.getX(0);
                        touchY = (int) event.getY(0);
                        break;
                    //Third touch makes it problematic to differentiate which point should control
                    //the slider
                    case 2:
                        if (event.getPointerCount() == 1) {
                            touchX = (int) event.getX(0);
                            touchY = (int) event.getY(0);
                        } else if (event.getPointerCount() == 2) {
                            touchX = (int) event.getX(1);
                            touchY = (int) event.getY(1);
                        } else if (event.getPointerCount() == 3) {
                            touchX = (int) event.getX(2);
                            touchY = (int) event.getY(2);
                        }
                        break;
                    case 3:
                        if (event.getPointerCount() == 1) {
                            touchX = (int) event.getX(0);
                            touchY = (int) event.getY(0);
                        } else if (event.getPointerCount() == 2) {
                            touchX = (int) event.getX(1);
                            touchY = (int) event.getY(1);
                        } else if (event.getPointerCount() == 3) {
                            touchX = (int) event.getX(2);
                            touchY = (int) event.getY(2);
                        }
                        break;
                    case 4:
                        return true;
                }
                positions[0] = positions[1];
                positions[1] = touchY;

                // a touch outside the left third is handed to the joystick
                if (touchX > (BluetoothChat.longSide / 3)){
                    TouchMotorLayout.isActive = false;
                    if (event.getPointerCount() == 1){
                        if (TouchMotorLayout.pointerState != 5) {
                            savedState = TouchMotorLayout.pointerState;
                        }
                        TouchMotorLayout.touchY = touchY;
                        // This shifts x by half the long side. With longSide 1200, a touch at 900
                        // reaches the joystick as 300.
                        TouchMotorLayout.touchX = touchX - (BluetoothChat.longSide/2);

                        TouchMotorLayout.pointerState = 5;
                        BluetoothChat.touchMotor.dispatchTouchEvent(event);
                    }
                    // Returns false without moving the knob, so the motor value stays where it
                    // was.
                    return false;
                } else {
                    suppressMove = false;
                }

                layoutParams = (LayoutParams) knob.getLayoutParams();
                // The knob follows the finger only while no joystick touch is active. Otherwise
                // the value is recomputed from the knob's current spot.
                if (!TouchMotorLayout.isActive) {
                    layoutParams.y = layoutParams.y + positions[1] - positions[0];
                    if (layoutParams.y > HeliUtils.mainKnobMaxY) {
                        layoutParams.y = HeliUtils.mainKnobMaxY;
                    }
                    if (layoutParams.y < HeliUtils.mainKnobMinY) {
                        layoutParams.y = HeliUtils.mainKnobMinY;
                    }
                }
                // set motor value
                BluetoothChat.mainMotorValue = HeliUtils.knobYToMotor(layoutParams.y);

                // paused is cleared while the value is below 133 (label under 5) and set at 133 or
                // above. A value of 130 shows "2" and unpauses; 140 shows "12" and pauses.
                if (BluetoothChat.mainMotorValue - 128 < 5){
                    BluetoothChat.paused = false;
                } else {
                    BluetoothChat.paused = true;
                }
                //update textview
                BluetoothChat.mainMotorLabel.setText(String.valueOf(BluetoothChat.mainMotorValue - 128));
                //apply above values to slider
                knob.setLayoutParams(layoutParams);

                // With only this finger down, the joystick is recentered on every move, so its
                // thumb and channels cannot stay deflected.
                if (event.getPointerCount() == 1) {
                    TouchMotorLayout.isActive = false;
                    layoutParams = (LayoutParams) centerView.getLayoutParams();
                    // recenter the joystick thumb
                    layoutParams.x = HeliUtils.thumbCenterX;
                    layoutParams.y = HeliUtils.thumbCenterY;
                    BluetoothChat.pitchChannel = BluetoothChat.baseChannel;
                    BluetoothChat.rollChannel = 64;
                    centerView.setLayoutParams(layoutParams);
                    BluetoothChat.sensorLocked = false;
                    BluetoothChat.verticalLocked = false;
                    HeliUtils.forceHideToast(BluetoothChat.offsetToast);
                }
                return true;

            //Like ACTION_UP but for secondary pointers
            case MotionEvent.ACTION_POINTER_UP:
                touchX = (int) event.getX(0);
                break;

            //Sent when a gesture has been canceled.
            case MotionEvent.ACTION_CANCEL:
                //Use for one finger on slider 1, two on slider2. Shouldn't first finger cancel
                //action start by second pointers?
                touchX = (int) event.getX();
                break;

            //Secondary pointer with index 0 goes down
            case MotionEvent.ACTION_POINTER_DOWN:
                touchX = (int) event.getX(0);
                touchY = (int) event.getY(0);
                pointerState = startTouch(touchX, touchY, 1);
                return true;

            //Touch slider 3. If finger one is touching slider 1 it is a new pointer 2
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                if (event.getPointerCount() == 1) {
                    touchX = (int) event.getX(0);
                    touchY = (int) event.getY(0);
                    pointerState = startTouch(touchX, touchY, 1);
                } else if (event.getPointerCount() == 2) {
                    touchX = (int) event.getX(1);
                    touchY = (int) event.getY(1);
                    pointerState = startTouch(touchX, touchY, 2);
                } else if (event.getPointerCount() == 3) {
                    touchX = (int) event.getX(2);
                    touchY = (int) event.getY(2);
                    pointerState = startTouch(touchX, touchY, 3);
                }
                return true;

            //Secondary pointer with index 1 or 2 released
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                if (event.getPointerCount() == 1) {
                    touchX = (int) event.getX(0);
                } else if (event.getPointerCount() == 2) {
                    touchX = (int) event.getX(1);
                } else if (event.getPointerCount() == 3) {
                    touchX = (int) event.getX(2);
                }
                releaseTouch(touchX, event);
                return true;

            default:
                return true;
        }
        //releases end here; the event is always consumed
        releaseTouch(touchX, event);
        return true;
    }
}
