/*
 * Turns drags inside this layout into the position of a joystick thumb and into two control
 * channels: horizontal offset from thumbCenterX sets BluetoothChat.pitchChannel around
 * baseChannel, vertical offset from thumbCenterY sets rollChannel around 64. Down events call
 * startTouch to seed the stored coordinates and pick which pointer to follow, moves shift the
 * thumb by the finger's travel, and up or cancel events call releaseTouch to recenter it. The
 * static fields are shared with MainMotorLayout, which flips isActive and suppressMove on its own
 * touches and can forward moves here after writing touchX, touchY and pointerState itself.
 */
package com.talsarix.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.talsarix.android.iSuperHeli.BluetoothChat;
import com.talsarix.android.iSuperHeli.HeliUtils;

public class TouchMotorLayout extends AbsoluteLayout {

    final private String tag = TouchMotorLayout.class.getSimpleName();

    /**
     * One static params reference reused by startTouch, releaseTouch and the move handler; each
     * fetches it from thumb before editing and writes it back with setLayoutParams.
     */
    private static LayoutParams layoutParams;
    /**
     * Slots 0 and 1 hold previous and current x, slots 2 and 3 previous and current y, so each
     * move applies only the difference between the last two samples.
     */
    public static int[] positions = new int[4];
    /**
     * Public so MainMotorLayout can write the coordinates before forwarding an event; it shifts x
     * by half of longSide first.
     */
    public static int touchX = 0;
    public static int touchY = 0;

    public static ImageView knob = null;
    /**
     * Must be set before any touch arrives, since releaseTouch and the move handler read its
     * layout params without a null check.
     */
    public static ImageView thumb = null;

    public static boolean isActive = false;     // joystick touch started, main slider holds still
    public static int pointerState = 0;         // pointer slot to follow, 4 = ignored, 5 = forwarded touch

    /** class constructor with Layout file */
    public TouchMotorLayout(Context context, AttributeSet set) {
        super(context, set);
    }

    /** second constructor */
    public TouchMotorLayout(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

    }

    /** First contact or additional contact going on */
    private static  int startTouch(int xTouch, int yTouch, int state){
        // Coordinates are local to this view, so a touch at x 0 or to its left returns state 4 and
        // its later moves are dropped.
        if (xTouch > 0) {
            BluetoothChat.sensorLocked = true;
            // Both samples of each axis get the same value, so the first move measures travel from
            // the touch-down point, not from a stale finger.
            positions[0] = xTouch;
            positions[1] = xTouch;
            positions[2] = yTouch;
            positions[3] = yTouch;

            // While isActive is true, MainMotorLayout leaves its knob where it is.
            isActive = true;
            MainMotorLayout.suppressMove = false;
        } else {
            state = 4;
        }

        return state;
    }

    /** Remove all touches or left ones */
    private static void releaseTouch(int xTouch, MotionEvent event) {
        // A release inside the layout recenters the thumb and puts pitch back to baseChannel and
        // roll to 64.
        if (xTouch > 0) {
            isActive = false;
            MainMotorLayout.suppressMove = false;

            layoutParams = (LayoutParams) thumb.getLayoutParams();
            layoutParams.x = HeliUtils.thumbCenterX;
            layoutParams.y = HeliUtils.thumbCenterY;
            BluetoothChat.pitchChannel = BluetoothChat.baseChannel;
            BluetoothChat.rollChannel = 64;
            thumb.setLayoutParams(layoutParams);
            BluetoothChat.sensorLocked = false;
            BluetoothChat.verticalLocked = false;
            HeliUtils.forceHideToast(BluetoothChat.offsetToast);
        }

        // With a single pointer left the same reset runs whatever the x, so lifting the last
        // finger always recenters the joystick.
        if (event.getPointerCount() == 1) {
            layoutParams = (LayoutParams) thumb.getLayoutParams();
            layoutParams.x = HeliUtils.thumbCenterX;
            layoutParams.y = HeliUtils.thumbCenterY;
            BluetoothChat.pitchChannel = BluetoothChat.baseChannel;
            BluetoothChat.rollChannel = 64;
            thumb.setLayoutParams(layoutParams);
            BluetoothChat.sensorLocked = false;
            BluetoothChat.verticalLocked = false;
            HeliUtils.forceHideToast(BluetoothChat.offsetToast);
        }
    }

    ////////////////SLIDER TOUCH HANDLED HERE////////////////////////////////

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
        // getAction keeps the pointer index bits, so ACTION_POINTER_DOWN here only matches index
        // 0, while the _2_ and _3_ cases catch indexes 1 and 2.
        switch (event.getAction()){
            //Primary pointer makes first contact
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // State 0 makes moves read the default getX and getY.
                pointerState = startTouch(touchX, touchY, 0); // first point it is
                break;

            //Primary pointer (Usually index 0) is released, likely ending touch
            case MotionEvent.ACTION_UP:
                touchX = (int) event.getX();
                releaseTouch(touchX, event);
                break;

            //Pointer already down on screen moves
            case MotionEvent.ACTION_MOVE:
                //pointerState selects which pointer index drives the joystick
                switch (pointerState){
                    //Screen is being touched
                    case 0:
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        break;

                    //Screen is being touched a second time
                    case 1:
                        // State 1 follows the pointer at index 0.
                        touchX = (int) event.getX(0);
                        touchY = (int) event.getY(0);
                        break;
                    //Third touch makes it problematic to differentiate which point should control
                    //the slider
                    case 2:
                        // States 2 and 3 follow the highest index present: two pointers read index
                        // 1, three read index 2, and more than three keep the old coordinates.
                        if (event.getPointerCount() == 1) {
                            touchX = (int) event.getX(0);
                            touchY = (int) event.getY(0);
                        } else if (event.getPointerCount() == 2) {
                            touchX = (int) event.getX(1);
                            touchY = (int) event.getY(1);
                        }
                        else if (event.getPointerCount() == 3){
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
                        }
                        else if (event.getPointerCount() == 3) {
                            touchX = (int) event.getX(2);
                            touchY = (int) event.getY(2);
                        }
                        break;
                    // State 5 has no case, so a forwarded move keeps the touchX and touchY that
                    // MainMotorLayout stored before dispatching.
                    case 4:
                        return true;
                }

                // A finger dragged left past this view lets the main slider move again; with one
                // pointer only the thumb is recentered, and the channels keep their last values.
                if (touchX < 0 ){
                    MainMotorLayout.suppressMove = false;
                    if (event.getPointerCount() == 1) {
                        // button repositioned
                        layoutParams = (LayoutParams) thumb.getLayoutParams();
                        layoutParams.x = HeliUtils.thumbCenterX;
                        layoutParams.y = HeliUtils.thumbCenterY;
                        thumb.setLayoutParams(layoutParams);
                    }
                    return true;
                } else{
                    // Any move inside the layout clears isActive.
                    isActive = false;
                }
                // Shift before storing, or the delta would always be zero.
                positions[0] = positions[1];    // X axis
                positions[2] = positions[3];    // Y axis
                positions[1] = touchX;
                positions[3] = touchY;

                layoutParams = (LayoutParams) thumb.getLayoutParams();
                //skip while the main motor slider is being touched
                if (!MainMotorLayout.suppressMove) {
                    // Relative movement: thumb 120 with previous x 300 and new x 310 goes to 130,
                    // then x is clamped to thumbMinX..thumbMaxX.
                    layoutParams.x = layoutParams.x + positions[1] - positions[0];
                    layoutParams.y = layoutParams.y + positions[3] - positions[2];

                    // check constraints
                    if (layoutParams.x < HeliUtils.thumbMinX) {
                        layoutParams.x = HeliUtils.thumbMinX;
                    }
                    if (layoutParams.x > HeliUtils.thumbMaxX) {
                        layoutParams.x = HeliUtils.thumbMaxX;
                    }
                    // up down movement
                    if (layoutParams.x - HeliUtils.thumbCenterX < 0) {
                        // Left of center pitch rises above baseChannel by up to 56.
                        if (Math.abs(layoutParams.x - HeliUtils.thumbCenterX) > (HeliUtils.thumbCenterX - HeliUtils.thumbMinX)) {
                            BluetoothChat.pitchChannel = BluetoothChat.baseChannel + 120 - 64;
                        } else {
                            // With thumbCenterX 200, thumbMinX 100 and x 150: (200 - 150) * 56 /
                            // 100 = 28, so base 64 gives pitch 92.
                            BluetoothChat.pitchChannel = BluetoothChat.baseChannel + (((HeliUtils.thumbCenterX - layoutParams.x) * 56) / (HeliUtils.thumbCenterX - HeliUtils.thumbMinX));
                        }
                    } else {
                        // Right of thumbCenterX, pitch falls toward baseChannel - 51, floored at 0.
                        // With base 64 the floor is 13, and halfway gives 64 - 51*50/100 = 39.
                        // With base 40 the floor is 0.
                        int limit;
                        if ((BluetoothChat.baseChannel - 64 + 13) < 0) {
                            limit = 0;
                        } else {
                            limit = BluetoothChat.baseChannel - 64 + 13;
                        }
                        if (layoutParams.x - HeliUtils.thumbCenterX > HeliUtils.thumbMaxX - HeliUtils.thumbCenterX) {
                            BluetoothChat.pitchChannel = limit;
                        } else {
                            BluetoothChat.pitchChannel = BluetoothChat.baseChannel - (((BluetoothChat.baseChannel - limit) * (layoutParams.x - HeliUtils.thumbCenterX)) / (HeliUtils.thumbMaxX - HeliUtils.thumbCenterX));
                        }
                    }
                    // upper limit of the pitch channel
                    if (BluetoothChat.pitchChannel > (BluetoothChat.baseChannel + 120 - 64)) {
                        // 120 - 64 is the same 56 reached at the left edge, so pitch never exceeds
                        // baseChannel + 56.
                        BluetoothChat.pitchChannel = BluetoothChat.baseChannel + 120 - 64;
                    }

                    // left right movement
                    if (layoutParams.y - HeliUtils.thumbCenterY < 0) {
                        // y is not clamped with x, so this distance can exceed the range.
                        if (Math.abs(layoutParams.y - HeliUtils.thumbCenterY) > (HeliUtils.thumbCenterY - HeliUtils.thumbMinY)) {
                            // y is clamped here rather than alongside x, so past the end the thumb
                            // stops at thumbMinY.
                            layoutParams.y = HeliUtils.thumbMinY;
                            if (BluetoothChat.rollInverted){
                                // Past the end roll snaps to an extreme: 127 normally, 2 when
                                // rollInverted.
                                BluetoothChat.rollChannel = 2;
                            } else {
                                BluetoothChat.rollChannel = 127;
                            }

                        } else {
                            if (BluetoothChat.rollInverted){
                                // With thumbCenterY 200, thumbMinY 100 and y 150, 50 * 62 / 100 =
                                // 31 gives 33 inverted, and 50 * 63 / 100 = 31 gives 95 below.
                                BluetoothChat.rollChannel = 64 - (((HeliUtils.thumbCenterY - layoutParams.y) * 62) / (HeliUtils.thumbCenterY - HeliUtils.thumbMinY));
                            } else {
                                BluetoothChat.rollChannel = 64 + (((HeliUtils.thumbCenterY - layoutParams.y) * 63) / (HeliUtils.thumbCenterY - HeliUtils.thumbMinY));
                            }
                        }
                    } else {
                        // This mirrors the branch above: toward thumbMaxY, roll heads to 2,
                        // or to 127 when inverted.
                        if (layoutParams.y - HeliUtils.thumbCenterY > HeliUtils.thumbMaxY - HeliUtils.thumbCenterY) {
                            layoutParams.y = HeliUtils.thumbMaxY;

                            if (BluetoothChat.rollInverted){
                                BluetoothChat.rollChannel = 127;
                            } else {
                                BluetoothChat.rollChannel = 2;
                            }

                        } else {
                            if (BluetoothChat.rollInverted){
                                BluetoothChat.rollChannel = 64 + (((layoutParams.y - HeliUtils.thumbCenterY) * 63) / (HeliUtils.thumbMaxY - HeliUtils.thumbCenterY));
                            } else {
                                // Integer division truncates, so partial steps round toward 64.
                                BluetoothChat.rollChannel = 64 - (((layoutParams.y - HeliUtils.thumbCenterY) * 62) / (HeliUtils.thumbMaxY - HeliUtils.thumbCenterY));
                            }
                        }
                    }
                }

                //apply above values to slider
                thumb.setLayoutParams(layoutParams);
                // With one finger down the main slider is released to move again.
                if (event.getPointerCount() == 1) {
                    MainMotorLayout.suppressMove = false;
                }
                break;

            //Like ACTION_UP but for secondary pointers
            case MotionEvent.ACTION_POINTER_UP:
                // Reads index 0, so the x passed to releaseTouch decides whether the inside-layout
                // reset runs.
                touchX = (int) event.getX(0);
                releaseTouch(touchX, event);
                break;

            //Sent when a gesture has been canceled. Use for one finger on slider 1, two on slider2.
            //Shouldn't first finger cancel action start by second pointers?
            case MotionEvent.ACTION_CANCEL:
                // A canceled gesture resets the same way as a lift.
                touchX = (int) event.getX();
                releaseTouch(touchX, event);
                break;

            //Secondary pointer with index 0 goes down
            case MotionEvent.ACTION_POINTER_DOWN:
                touchX = (int) event.getX(0);
                touchY = (int) event.getY(0);
                // startTouch returns 1 for an accepted touch or 4 when x is not positive.
                pointerState = startTouch(touchX,touchY,1);
                break;

            //Touch slider 2 with second. If finger one is touching slider 1, it is a new pointer 2
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                // The pointer count picks both the index to read and the state that later moves
                // use.
                if (event.getPointerCount() == 1) {
                    touchX = (int) event.getX(0);
                    touchY = (int) event.getY(0);
                    pointerState = startTouch(touchX,touchY,1);
                } else if (event.getPointerCount() == 2){
                    touchX = (int) event.getX(1);
                    touchY = (int) event.getY(1);
                    pointerState = startTouch(touchX,touchY, 2);

                } else if (event.getPointerCount() == 3){
                    touchX = (int) event.getX(2);
                    touchY = (int) event.getY(2);
                    pointerState = startTouch(touchX,touchY,3);
                }
                break;

            //Secondary pointer with index 1 or 2 released
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                // The x of the highest index present decides the reset in releaseTouch.
                if (event.getPointerCount() == 1){
                    touchX = (int) event.getX(0);
                } else if (event.getPointerCount() == 2){
                    touchX = (int) event.getX(1);
                } else if (event.getPointerCount() == 3){
                    touchX = (int) event.getX(2);
                }
                releaseTouch(touchX, event);
                break;

            default:
                break;
        }
        // The result comes from View.onTouchEvent, so unlike the two sibling layouts this handler
        // does not always consume the event.
        return super.onTouchEvent(event);
    }
}
