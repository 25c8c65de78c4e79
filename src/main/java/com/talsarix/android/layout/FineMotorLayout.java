package com.talsarix.android.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.talsarix.android.iSuperHeli.BluetoothChat;
import com.talsarix.android.iSuperHeli.HeliUtils;

/**
 * Horizontal slider. Its knob position, passed through HeliUtils.valueToTrim, sets both baseChannel
 * and pitchChannel.
 */
public class FineMotorLayout extends AbsoluteLayout {

    final  private String tag = FineMotorLayout.class.getSimpleName();

    /**
     * This field is static, so every instance shares this params reference.
     */
    private static LayoutParams layoutParams;
    private int[] positions = new int[2];   // previous and current x of the followed pointer
    private int touchX = 0;                 // moving sliders
    private int touchY = 0;
    public  static ImageView knob = null;
    private int touchState = 0;             // pointer slot to follow, 4 = touch ignored


    public FineMotorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public FineMotorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /** first point pressed or additional points added */
    private int startTouch(int xTouch, int state){
        // Only touches in the left third of the long side start a drag. Any other touch returns 4,
        // so later moves are ignored.
        if (xTouch < (BluetoothChat.longSide / 3)){
            BluetoothChat.sensorLocked = true;
            // Seeding both slots with the touch point makes the first move's delta start from
            // here, so the knob does not jump.
            positions[0] = xTouch;
            positions[1] = xTouch;
            BluetoothChat.offsetToast.setText("Offset:" + String.valueOf(64 - BluetoothChat.baseChannel));
            HeliUtils.forceShowToast(BluetoothChat.offsetToast);
        }
        else {
            state = 4;
        }
        return state;
    }

    /** First point released or additional points released */
    private static void endTouch() {
        BluetoothChat.sensorLocked = false;
        BluetoothChat.verticalLocked = false;
        HeliUtils.forceHideToast(BluetoothChat.offsetToast);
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
    public boolean onTouchEvent(MotionEvent event){

        // knob must be assigned before the first touch reaches this view, because its params are
        // read on every event.
        layoutParams = (LayoutParams) knob.getLayoutParams();

        // getAction() is compared unmasked, so each pointer case matches exactly one pointer
        // index. ACTION_POINTER_DOWN here fires only for index 0, the numbered constants cover
        // indexes 1 and 2, and any higher index falls to default.
        switch (event.getAction()){
            //Primary pointer makes first contact
            case MotionEvent.ACTION_DOWN:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                touchState = startTouch(touchX, 0); // first point down it is
                break;

            //Primary pointer (Usually index 0) is released, likely ending touch
            case MotionEvent.ACTION_UP:
                touchX = (int) event.getX();
                endTouch();
                break;

            //Pointer already down on screen moves
            case MotionEvent.ACTION_MOVE:
                //touchState selects which pointer index drives the slider
                switch (touchState){
                    //Screen is being touched for the first time
                    case 0:
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        break;

                    //Screen is being touched for the second time
                    case 1:
                        touchX = (int) event.getX(0);
                        touchY = (int) event.getY(0);
                        break;
                    //Third touch makes it problematic to differentiate which point should control
                    //the slider
                    case 2:
                        // Cases 2 and 3 follow the last pointer by count (index count - 1). With
                        // four or more pointers, touchX keeps its previous value.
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
                    case 4:
                        return true;
                }
                // The knob moves by the finger's travel since the last move, not to the finger
                // itself. Example: knob at 100, previous x 200, new x 215 gives 115, which is then
                // clamped to fineKnobMinX..fineKnobMaxX.
                positions[0] = positions[1];
                positions[1] = touchX;
                layoutParams = (LayoutParams) knob.getLayoutParams();
                layoutParams.x = layoutParams.x + positions[1] - positions[0];
                if (layoutParams.x > HeliUtils.fineKnobMaxX) {
                    layoutParams.x = HeliUtils.fineKnobMaxX;
                }
                if (layoutParams.x < HeliUtils.fineKnobMinX) {
                    layoutParams.x = HeliUtils.fineKnobMinX;
                }
                knob.setLayoutParams(layoutParams);

                // Every move rewrites baseChannel and pitchChannel together and persists the fine
                // value, so the stored value follows the knob throughout the drag.
                BluetoothChat.pitchChannel = BluetoothChat.baseChannel = HeliUtils.valueToTrim(layoutParams.x);
                BluetoothChat.settings.updateFineValue(BluetoothChat.database, BluetoothChat.baseChannel);
                // The offset is shown as 64 minus baseChannel; a base of 60 reads "Offset:4".
                BluetoothChat.offsetToast.setText("Offset:" + String.valueOf(64 - BluetoothChat.baseChannel));
                HeliUtils.forceShowToast(BluetoothChat.offsetToast);
                break;

            //Like ACTION_UP but for secondary pointers
            case MotionEvent.ACTION_POINTER_UP:
                touchX = (int) event.getX(0);
                endTouch();
                break;

            //Sent when a gesture has been canceled.
            case MotionEvent.ACTION_CANCEL:
                // But does this have to match the one used to start the canceled gesture?
                // (Example Two fingers touch on slider 2, one on slider1, the finger on
                // slider one dragged over and then off the slider. It is still on the layout
                // but not part of any slider. Now a third finger touches and drags the 2nd slider
                // resulting in one pointer moving slider 1 and two pointers moving slider 2
                // Who cancels, one pointer or two?
                touchX = (int) event.getX();
                endTouch();
                break;

            //Secondary pointer with index 0 goes down
            case MotionEvent.ACTION_POINTER_DOWN:
                touchX = (int) event.getX(0);
                touchY = (int) event.getY(0);
                touchState = startTouch(touchX, 1);
                break;

            //Touch slider 3 if finger one is touching slider 1 it is a new pointer 2
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN:
                if (event.getPointerCount() == 1) {
                    touchX = (int) event.getX(0);
                    touchY = (int) event.getY(0);
                    touchState = startTouch(touchX,1);
                } else if (event.getPointerCount() == 2){
                    touchX = (int) event.getX(1);
                    touchY = (int) event.getY(1);
                    touchState = startTouch(touchX, 2);

                } else if (event.getPointerCount() == 3){
                    touchX = (int) event.getX(2);
                    touchY = (int) event.getY(2);
                    touchState = startTouch(touchX, 3);
                }
                break;

            //Secondary pointer with index 1 or 2 released
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP:
                if (event.getPointerCount() == 1) {
                    touchX = (int) event.getX(0);
                } else if (event.getPointerCount() == 2){
                    touchX = (int) event.getX(1);
                } else if (event.getPointerCount() == 3) {
                    touchX = (int) event.getX(2);
                }
                endTouch();
                break;

            default:
                break;
        }

        //always consume the event
        return true;
    }

}
