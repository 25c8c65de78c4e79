/*
 * A landscape flight-control screen that turns touch and tilt into pitch, roll and motor channel
 * values and sends them over a Bluetooth socket. The accelerometer handler and the layout code
 * keep channel state in public static fields such as pitchChannel, rollChannel and mainMotorValue.
 * sendChannels writes three of them into the hex commandFrame, passes it through
 * HeliUtils.appendChecksum and writes it to outputStream, while a ControlTask is scheduled every
 * 40 ms from onCreate. onCreate and onResume size every view from the display through layoutScreen
 * and then layoutButtons. onResume also tries to connect to a matching bonded device through
 * connectToDevice, which starts a BluetoothReader and needs BluetoothChat.instance to be set.
 * Pausing, stopping and destroying each set stopping and start a RampDownThread, and onDestroy
 * also closes the database, streams and socket.
 */
package com.talsarix.android.iSuperHeli;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsarix.android.layout.FineMotorLayout;
import com.talsarix.android.layout.MainMotorLayout;
import com.talsarix.android.layout.TouchMotorLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothChat extends Activity implements SensorEventListener
{
    /**
     * Roll value centred on 64. onSensorChanged keeps it within 2..127, and layoutScreen resets it
     * to 64.
     */
    public static int rollChannel;
    /**
     * Fine trim loaded from settings in layoutScreen. Pitch returns to this value while the tilt
     * is inside the dead zone.
     */
    public static int baseChannel;
    
    static ImageView mainMotorView;
    static TextView connectedLabel;
    static Button learnButton;
    /**
     * Scratch reference shared by the layout methods. Each edit changes whichever params object it
     * was last pointed at, not a copy.
     */
    static AbsoluteLayout.LayoutParams layoutParams;
    static Timer backgroundTimer;
    static TimerTask backgroundTask;
    
    public static TextView mainMotorLabel;
    public static MainMotorLayout mainMotor;
    public static TouchMotorLayout touchMotor;
    public static FineMotorLayout fineMotor;
    
    public static SQLiteDatabase database;
    public static SettingsDbHelper settings;
    
    /**
     * Screen sides in pixels after layoutScreen's swap, so longSide is never smaller than
     * shortSide. Most positions and sizes are fractions of these two values.
     */
    public static int shortSide;
    public static int longSide;
    /**
     * Derived from the main knob's Y by HeliUtils.knobYToMotor. The label beside the knob shows it
     * minus 128.
     */
    public static int mainMotorValue;
    public static int pitchChannel;
    
    /**
     * Set to true by onPause, onStop and onDestroy before each RampDownThread starts. No method in
     * this class sets it back to false.
     */
    public static boolean stopping = false;
    
    public static boolean recording = false;
    public static boolean replaying = false;
    
    public static boolean paused = false;
    public static boolean sensorLocked = false;
    public static boolean verticalLocked = false;
    public static boolean rollInverted = false;
    public static boolean connected = false;
    public static boolean sensorActive = false;
    public static boolean connecting = false;
    public static boolean bondedConnect = false;
    public static boolean waitShown = true;
    /**
     * Set to true by onResume just before it calls connectToDevice for a bonded device whose name
     * matches.
     */
    static boolean autoConnect = false;
    
    /**
     * Closed one by one at the end of onDestroy. sendChannels writes each frame to outputStream.
     */
    public static BluetoothSocket socket = null;
    public static OutputStream outputStream = null;
    public static InputStream inputStream = null;
    
    private static BluetoothAdapter bluetoothAdapter = null;     
       
    /**
     * Created once in onCreate with the text "Offset:" and kept for reuse.
     */
    public static Toast offsetToast = null;
    
    static int retryCount = 0;

    /**
     * The last BluetoothReader started. Once it has been set, onDestroy calls
     * BluetoothReader.closeConnections.
     */
    private static BluetoothReader connectThread = null;
    
    /**
     * connectToDevice resets this to 0, and sendCredits to 1, on every new attempt.
     */
    public static int connectPhase = 0;
    
    public static int sendCredits = 1;
    
    public static int replayIndex = 0;
    
    public static int recordFlag = 0;

    /*
     * these two variables are to keep track of the stream of commands being sent.
     * commandFrame contains the whole frame of commands; frameCounter holds the
     * counter that is written into the frame after every send.
     */
    public static StringBuffer commandFrame = null;
    /**
     * Holds two decimal digits. sendChannels copies them into characters 10 and 11 of
     * commandFrame.
     */
    public static StringBuffer frameCounter = null;
    
    public static ArrayList recordList = null;    

    static TextView waitLabel = null;
    static Animation waitAnimation = null;

    /**
     * Assigned at the end of onCreate. connectToDevice passes it to each BluetoothReader.
     */
    public static BluetoothChat instance = null;
    
    /**
     * Created when the class loads, so connectToDevice can post MSG_ACTION_CONNECTING or
     * MSG_ACTION_CONNECT_FAILED even before onCreate has run.
     */
    public static Handler messageHandler = new StatusHandler();

    private ImageView sideMotorView;
    private ImageView fineMotorView;
    

    private Button setButton;
    Button safeButton;
    private Button playButton;
    private Button stopButton;
    Button tiltButton;
    
    private int[] channelValues;
    
    /*
     *  Cancelled explicitly in onDestroy().
     */
    private Timer animationTimer;
    int previousPitch;

    int previousRoll;
    int currentPitch;
    int currentRoll;
    int previousMotor;
    int currentMotor;
    
    private boolean useBluetooth = true;
    
    private AlertDialog.Builder dialogBuilder = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    
    AlertDialog aboutDialog = null;
    AlertDialog secondaryDialog = null;
    AlertDialog suggestionDialog = null;
    EditText nameInput = null;
    
    String replayName = null;
    
    int runLength = 0;
    
    RampDownThread disconnectThread = null;
    
    /**
     * Dead-zone half-widths in accelerometer units, computed in layoutScreen as 10·sin(stored
     * angle). A 30° angle gives 5.0, and 0° gives no dead zone.
     */
    private double xBaseline = 0;
    private double yBaseline = 0;
    
    /**
     * Last point handed to dispatchToMotorLayout. Every caller sets both fields to the same values
     * it passes as x and y.
     */
    private int touchX = 0;
    private int touchY = 0;
    
    private MyReceiver bluetoothReceiver = null;
    
    int blinkState = 0;
                  
    /*
     * Formats the channel values and sends them.
     */
    public static void sendChannels(int pitch, int roll, int motor)
    {
        byte[] pitchBytes = {(byte)pitch};
        byte[] rollBytes = {(byte)roll};
        byte[] motorBytes = {(byte)motor};
        
        // Offsets are taken from the end, so the fields stay in place whatever comes before them.
        // The frame must hold at least 12 characters, because the counter is at 10..12.
        int length = BluetoothChat.commandFrame.length();
        
        // The last eight hex characters of the frame are four one-byte fields. Pitch goes at
        // length-8, roll at length-6 and the motor at length-4. The final byte is left as it is.
        // Each int is cast to byte first, so only its low 8 bits are sent: 300 goes out as 0x2C.
        BluetoothChat.commandFrame.replace(length - 8, length - 6, HeliUtils.bytesToHex(pitchBytes, 1));
        BluetoothChat.commandFrame.replace(length - 6, length - 4, HeliUtils.bytesToHex(rollBytes, 1));
        BluetoothChat.commandFrame.replace(length - 4, length - 2, HeliUtils.bytesToHex(motorBytes, 1));
       
        // The frame is turned from hex text into bytes before HeliUtils.appendChecksum builds the
        // array that is written.
        byte[] message = HeliUtils.appendChecksum(HeliUtils.hexToBytes(BluetoothChat.commandFrame.toString()));
        
        // A failed write is only printed. The counter below still advances, so the next frame gets
        // the next number either way.
        try
        {
            BluetoothChat.outputStream.write(message);
            BluetoothChat.outputStream.flush();          
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // Characters 10 and 11 must be decimal digits, or parseInt throws NumberFormatException. A
        // frame holding "41" yields 42.
        int counter = Integer.parseInt(BluetoothChat.commandFrame.substring(10, 12)) + 1;
        // Under 10 only the second digit is rewritten, and the first is expected to be '0'. After
        // the wrap to "00", the next call gives 1 and writes "01".
        if (counter < 10)
        {
            BluetoothChat.frameCounter.replace(1, 2, String.valueOf(counter));
        }
        else if (counter >= 100)
        {
            // Past 99 both digits are written, so the counter wraps to "00".
            BluetoothChat.frameCounter.replace(0, 2, "00");
        }
        else
        {
            BluetoothChat.frameCounter.replace(0, 2, String.valueOf(counter));
        }      
            
        // The counter is stored after the send, so each frame goes out carrying the number set by
        // the previous call.
        BluetoothChat.commandFrame.replace(10, 12, BluetoothChat.frameCounter.toString());
    }
    
    /*
     * Determines the active Area for touch events and dispatches the event.
     */
    private void dispatchToMotorLayout(int x, int y, MotionEvent event)
    {
        // At 960×640, x < 320 goes to the main motor. x > 480 with y < 512 goes to the touch
        // motor. 320 ≤ x ≤ 480 with y > 512 goes to the fine motor. Touches anywhere else are
        // dropped, and each layout receives the whole event, not a single pointer.
        if (x < longSide / 3)
        {
            mainMotor.dispatchTouchEvent(event);
        }
        else if (x > longSide / 2)
        {
            if (y < shortSide * 80 / 100)
            {
                touchMotor.dispatchTouchEvent(event);
            }
        }
        else
        {
            // Reads the field rather than y. The two always hold the same value, because every
            // caller sets touchY before the call.
            if (this.touchY > (int)(shortSide * 80 / 100.0))
            {
                fineMotor.dispatchTouchEvent(event);
            }
        }
    }

    /*
     * Called from the DeviceListActivity (when the user selects a device from the list)
     * or called directly. 
     */
    public static void connectToDevice(String deviceAddr)
    {
        // A call is ignored while a connection exists or an attempt is in progress, so repeated
        // calls from onResume and the device list start only one reader.
        if (connected)
        {
            return;
        }
        
        if (connecting)
        {
            return;
        }
        
        // Set before the reader starts, so a second call arriving during the attempt returns at
        // the check above.
        connecting = true;
        
        connectPhase = 0;
        sendCredits = 1;
        
        Message message = new Message();
        message.what = StatusHandler.MSG_ACTION_CONNECTING;
        BluetoothChat.messageHandler.sendMessage(message);
        
        try
        {
            // getRemoteDevice throws for a malformed address, and requireNonNull throws if
            // onCreate has not yet set instance. Both land in the catch, which posts the failure
            // and clears all three flags so a later call can try again.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddr);
            connectThread = new BluetoothReader(Objects.requireNonNull(BluetoothChat.instance), device);
            connectThread.start();
        }
        catch (Exception e)
        {
            Message failedMessage = new Message();
            failedMessage.what = StatusHandler.MSG_ACTION_CONNECT_FAILED;
            BluetoothChat.messageHandler.sendMessage(failedMessage);
            connected = false;
            connecting = false;
            bondedConnect = false;
            e.printStackTrace();
        }
    }

    /*
     * Adjusts view sizes based on screen size and loads the stored settings.
     */
    private void layoutScreen()
    {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // The display may report portrait or landscape sizes. The swap below makes the result the
        // same either way.
        longSide = dm.widthPixels;
        shortSide = dm.heightPixels;
        
        if (longSide < shortSide)
        {
            // swap height and width
            int buffer = longSide;
            longSide = shortSide;
            shortSide = buffer;
        }
                
        // Horizontal sizes scale from a 960-pixel long side, vertical ones from a 640-pixel short
        // side. At 960, knobSize = 150 and buttonUnit = 50.
        HeliUtils.knobSize = (int)(longSide * 150 / 960.0);
        HeliUtils.buttonUnit = (int)(longSide * 50 / 960.0);
        
        // The decimal factors are fractions of 960: 130/960, 620/960, 320/960, 470/960, 515/960
        // and 700/960. At 960, mainKnobX = 130 - 75 = 55.
        HeliUtils.mainKnobX = (int)(0.13541666666666666 * longSide) - HeliUtils.knobSize / 2;

        // All three fine-knob positions subtract a third of the knob. At 960 they are 620-50 =
        // 570, 320-50 = 270 and 470-50 = 420.
        HeliUtils.fineKnobMaxX = (int)(0.6458333333333334 * longSide) - HeliUtils.knobSize / 3;
        HeliUtils.fineKnobMinX = (int)(0.3333333333333333 * longSide) - HeliUtils.knobSize / 3;
        HeliUtils.fineKnobMidX = (int)(0.4895833333333333 * longSide) - HeliUtils.knobSize / 3;

        // At 960, thumbMaxX = 900-75 = 825 and thumbMinX = 515-75 = 440.
        HeliUtils.thumbMaxX = (int)(longSide * 900 / 960.0) - HeliUtils.knobSize / 2;
        HeliUtils.thumbMinX = (int)(0.5364583333333334 * longSide) - HeliUtils.knobSize / 2;     
               
        // At 960, knobSize·23/50 is 69.0, so thumbCenterX = 700-69 = 631.
        HeliUtils.thumbCenterX = (int)(0.7291666666666666 * longSide) - (int)(HeliUtils.knobSize * 23 / 50.0);
        
        // The vertical positions use shortSide, but they subtract knobSize, which scales with
        // longSide. At 960×640, mainKnobMaxY = 580-150 = 430 and mainKnobMinY = 75-75 = 0.
        HeliUtils.mainKnobMaxY = (int)(shortSide * 580 / 640.0) - HeliUtils.knobSize;
        HeliUtils.mainKnobMinY = (int)(shortSide * 75 / 640.0) - HeliUtils.knobSize / 2;
        // At 640, 600 - (int)76.8 gives 524.
        HeliUtils.fineKnobY = (int)(shortSide * 600 / 640.0) - (int)(shortSide * 12 / 100.0);  
        // At 960×640, thumbMaxY = 530-75 = 455 and thumbMinY = 0.
        HeliUtils.thumbMaxY = (int)(shortSide * 530 / 640.0) - HeliUtils.knobSize / 2; 
        HeliUtils.thumbMinY = (int)(shortSide * 75 / 640.0) - HeliUtils.knobSize / 2; 
        
        // At 640, 300 - 96 = 204, so the thumb's resting top edge is at 204.
        HeliUtils.thumbCenterY = (int)(shortSide * 300 / 640.0) - shortSide * 15 / 100;
        
        // The database has to be open before the settings reads below, which take it as an
        // argument.
        HeliUtils.openDatabase(this);
        
        settings = HeliUtils.getDbHelper(this);
        database = HeliUtils.getDatabase();
        
        /*
         * Set up fine motor view.
         */
        baseChannel = SettingsDbHelper.getFineValue(database);
        layoutParams = (AbsoluteLayout.LayoutParams)fineMotorView.getLayoutParams();
        // baseChannel 45 puts the fine knob at fineKnobMaxX and 84 (45 + 39) at fineKnobMinX,
        // linear in between. At longSide 960 that is x = 570 down to 270, about 7.7 px per step.
        // Values outside 45..84 land beyond those ends.
        layoutParams.x = HeliUtils.fineKnobMaxX - (BluetoothChat.baseChannel - 45) * (HeliUtils.fineKnobMaxX - HeliUtils.fineKnobMinX) / 39;
        layoutParams.y = HeliUtils.fineKnobY;
        layoutParams.width = HeliUtils.knobSize * 2 / 3;
        layoutParams.height = HeliUtils.knobSize / 3;
        
        fineMotorView.setAdjustViewBounds(false);
        fineMotorView.setScaleType(ScaleType.CENTER_INSIDE);
        fineMotorView.setLayoutParams(layoutParams);
        
        // Each layout pass sets pitch back to the trim and roll back to centre.
        pitchChannel = BluetoothChat.baseChannel;
        rollChannel = 64;
        
        // Degrees are converted to radians for Math.sin. The result is the tilt reading at which
        // the dead zone ends.
        xBaseline = 10.0 * Math.sin(SettingsDbHelper.getXAngle(database) * Math.PI / 180);
        yBaseline = 10.0 * Math.sin(SettingsDbHelper.getYAngle(database) * Math.PI / 180);
    }
    
    /*
     * Adjusts the control views using the layout parameters and adjusts and hooks up the buttons.
     */
    private void layoutButtons()
    {
        // The motor views come first. They reset the main knob to the bottom and place the touch
        // areas before the buttons are sized.
        layoutMotorViews();
        
        this.setButton.setOnClickListener(new SettingsClickListener(this));
        
        // Each block fetches the button's own params object, edits it and sets it back. The shared
        // static only points at the last one fetched. Buttons sit in a top row at y = 4 and x =
        // 28%, 42%, 56%, 70% and 84% of the long side. They are squares of 1.5 × buttonUnit (75 px
        // at 960), and the stop button is 2 × buttonUnit.
        layoutParams = (AbsoluteLayout.LayoutParams)setButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 280 / 1000.0);
        layoutParams.y = 4;
        layoutParams.width = HeliUtils.buttonUnit * 3 / 2;
        layoutParams.height = HeliUtils.buttonUnit * 3 / 2;
        setButton.setLayoutParams(layoutParams);
        
        learnButton.setOnClickListener(new RecordClickListener(this));
        
        layoutParams = (AbsoluteLayout.LayoutParams)learnButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 420 / 1000.0);
        layoutParams.y = 4;
        layoutParams.width = HeliUtils.buttonUnit * 3 /2;
        layoutParams.height = HeliUtils.buttonUnit * 3 / 2;        
        learnButton.setLayoutParams(layoutParams);
        
        playButton.setOnClickListener(new ReplayClickListener(this));
        
        layoutParams = (AbsoluteLayout.LayoutParams)playButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 560 / 1000.0);
        layoutParams.y = 4;  
        layoutParams.width = HeliUtils.buttonUnit * 3 / 2;
        layoutParams.height = HeliUtils.buttonUnit * 3 / 2;
        playButton.setLayoutParams(layoutParams);
        
        safeButton.setOnClickListener(new SafeToggleListener(this));
        
        layoutParams = (AbsoluteLayout.LayoutParams)safeButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 700 / 1000.0);
        layoutParams.y = 4;
        layoutParams.width = HeliUtils.buttonUnit * 3 / 2;
        layoutParams.height = HeliUtils.buttonUnit * 3 / 2;
        safeButton.setLayoutParams(layoutParams);
        
        stopButton.setOnClickListener(new ResetClickListener(this));
        
        layoutParams = (AbsoluteLayout.LayoutParams)stopButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 840 / 1000.0);
        layoutParams.y = 4;
        layoutParams.width = HeliUtils.buttonUnit * 2;
        layoutParams.height = HeliUtils.buttonUnit * 2;
        stopButton.setLayoutParams(layoutParams);
        
        tiltButton.setOnClickListener(new FlightControlToggleListener(this));
                
        // The tilt button sits at the lower right: 80% across and 72.5% down, sized 20%×20%. At
        // 960×640 that is (768, 464), 192×128.
        layoutParams = (AbsoluteLayout.LayoutParams)tiltButton.getLayoutParams();
        layoutParams.x = (int)(longSide * 800 / 1000.0);
        layoutParams.y = (int)(shortSide * 725 / 1000.0);
        layoutParams.width = (int)(longSide * 200 / 1000.0);
        layoutParams.height = (int)(shortSide * 200 / 1000.0);
        tiltButton.setLayoutParams(layoutParams);
    }
    
    /*
     * Resets the layout parameters of the control views, the labels and the touch areas.
     */
    public final void layoutMotorViews()
    {
        layoutParams = (AbsoluteLayout.LayoutParams)mainMotorView.getLayoutParams();
        layoutParams.width = HeliUtils.knobSize;
        layoutParams.height = HeliUtils.knobSize;
        // The knob starts at mainKnobMaxY, the bottom of its travel, and mainMotorValue is
        // recomputed from that Y. Every relayout therefore also resets the motor value.
        layoutParams.x = HeliUtils.mainKnobX;
        layoutParams.y = HeliUtils.mainKnobMaxY;
        
        mainMotorValue = HeliUtils.knobYToMotor(layoutParams.y);
        mainMotorLabel.setText(String.valueOf(mainMotorValue - 128));
                     
        mainMotorView.setAdjustViewBounds(false);
        mainMotorView.setScaleType(ScaleType.CENTER_INSIDE);
        mainMotorView.setLayoutParams(layoutParams);
        
        layoutParams = (AbsoluteLayout.LayoutParams)sideMotorView.getLayoutParams();
        layoutParams.x = HeliUtils.thumbCenterX;
        layoutParams.y = HeliUtils.thumbCenterY;
        layoutParams.width = HeliUtils.knobSize;
        layoutParams.height = HeliUtils.knobSize;
        
        sideMotorView.setAdjustViewBounds(false);
        sideMotorView.setScaleType(ScaleType.CENTER_INSIDE);
        sideMotorView.setLayoutParams(layoutParams);
        
                    
        // Only y is changed, so each label keeps its x from the layout file: 20% and 30% down the
        // short side.
        layoutParams = (AbsoluteLayout.LayoutParams)connectedLabel.getLayoutParams();
        layoutParams.y = (int)(shortSide * 20 / 100.0);
        connectedLabel.setLayoutParams(layoutParams);
        
        layoutParams = (AbsoluteLayout.LayoutParams)mainMotorLabel.getLayoutParams();
        layoutParams.y = (int)(shortSide * 30 / 100.0);
        mainMotorLabel.setLayoutParams(layoutParams);
        
        // The arguments are width, height, x and y. The touch area covers the right 3/5 from x =
        // 2/5 and the top 80%. At 960×640 that is 576×512 at (384, 0).
        layoutParams = new AbsoluteLayout.LayoutParams(
                longSide * 3 / 5, shortSide * 80 / 100, 
                longSide * 2 / 5, 0);
        
        touchMotor.setLayoutParams(layoutParams);
        
        // The fine area is the middle third, from 80% of the height down. At 960×640 that is 320
        // wide at (320, 512).
        layoutParams = new AbsoluteLayout.LayoutParams(longSide / 3, 
                AbsoluteLayout.LayoutParams.FILL_PARENT, longSide / 3, shortSide * 80 / 100);
        fineMotor.setLayoutParams(layoutParams);
         
        // The main area is the left third of the screen at full height.
        layoutParams = new AbsoluteLayout.LayoutParams(longSide / 3, 
                AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
                
        mainMotor.setLayoutParams(layoutParams);  
    }
         
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean value = true;

        // Single-pointer events go through normal view dispatch. Multi-pointer events are routed
        // here by position, so each finger can drive a different layout.
        if (ev.getPointerCount() == 1)
        {
            value = super.dispatchTouchEvent(ev);
        }
        else
        {
            // getAction() keeps the pointer index bits, so the ACTION_POINTER_n constants below
            // select both the action and which pointer moved.
            switch (ev.getAction())
            {
                /* 
                 *  Dispatch the primary touch point.
                 */
                case MotionEvent.ACTION_DOWN:
                    this.touchX = (int)ev.getX();
                    this.touchY = (int)ev.getY();
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                case MotionEvent.ACTION_UP:
                    this.touchX = (int)ev.getX();
                    this.touchY = (int)ev.getY();
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                /*
                 *  Dispatch every touch point.
                 */
                case MotionEvent.ACTION_MOVE:
                    // The same event is dispatched once per pointer and routed by that pointer's
                    // position. A layout with two fingers in its band receives it twice.
                    for (int i = 0; i < ev.getPointerCount(); ++i)
                    {             
                        this.touchX = (int)ev.getX(i);
                        this.touchY = (int)ev.getY(i);
                        
                        dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    }
                    break;
                /*
                 *  Dispatch the first touch point.
                 */
                case MotionEvent.ACTION_POINTER_1_DOWN:
                    this.touchX = (int)ev.getX(0);
                    this.touchY = (int)ev.getY(0);
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                case MotionEvent.ACTION_POINTER_1_UP:
                    this.touchX = (int)ev.getX(0);
                    this.touchY = (int)ev.getY(0);
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                /*
                 *  Dispatch the second touch point.
                 */
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    this.touchX = (int)ev.getX(1);
                    this.touchY = (int)ev.getY(1);
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                /*
                 *  Dispatch the second touch point.
                 */
                case MotionEvent.ACTION_POINTER_2_UP:
                    this.touchX = (int)ev.getX(1);
                    this.touchY = (int)ev.getY(1);
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                /* 
                 *  Dispatch the last touch point when two or three are down.
                 */
                case MotionEvent.ACTION_POINTER_3_DOWN:
                    if (ev.getPointerCount() == 2)
                    {
                        this.touchX = (int)ev.getX(1);
                        this.touchY = (int)ev.getY(1);
                    }
                    else if (ev.getPointerCount() == 3)
                    {
                        this.touchX = (int)ev.getX(2); 
                        this.touchY = (int)ev.getY(2);                        
                    }
                    
                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
                /*
                 *  Dispatch the last touch point when two or three are down.
                 */
                case MotionEvent.ACTION_POINTER_3_UP:
                    // With two pointers this dispatches and leaves early. With three, it falls
                    // through to the shared dispatch below. With any other count, touchX and
                    // touchY keep their previous values and those are dispatched.
                    if (ev.getPointerCount() == 2)
                    {
                        this.touchX = (int)ev.getX(1);
                        this.touchY = (int)ev.getY(1);
                        dispatchToMotorLayout(this.touchX, this.touchY, ev);
                        break;
                    }
                    else if (ev.getPointerCount() == 3)
                    {
                        this.touchX = (int)ev.getX(2); 
                        this.touchY = (int)ev.getY(2);                        
                    }

                    dispatchToMotorLayout(this.touchX, this.touchY, ev);
                    break;
            }
        }

        // Multi-pointer events always report true, meaning consumed.
        return (value);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
    
    /*
     * Handles the results of the device list and of the request to enable Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 comes from the scan menu item and 2 from onStart's request to enable
        // Bluetooth.
        switch (requestCode)
        {
            case 1:
                // this is called when the device list activity returns a device.
                if (resultCode == Activity.RESULT_OK)
                {
                    // Get the device address                    
                    String connectAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Attempt to connect to the device
                    connectToDevice(connectAddress);
                }
                // Discovery is cancelled whether or not a device was picked.
                bluetoothAdapter.cancelDiscovery(); // no longer needed
                break;
            case 2:
                // Bluetooth was not enabled on request
                if (resultCode != Activity.RESULT_OK)
                {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_LONG).show();
                    // The activity cannot work without Bluetooth, so it closes when the user
                    // declines to enable it.
                    finish();
                }
                break;
        }
    }
    
    @Override
    public void onAttachedToWindow()                                                       
    {
        // Before Android 4.0 this type is what lets KEYCODE_HOME reach onKeyDown. Later versions
        // refuse a type change once the window is added, which it is by now.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
        super.onAttachedToWindow();
    }    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // requestWindowFeature must be called before setContentView, or the platform throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        this.setContentView(R.layout.main);
        
        /*
         *  register receiver to listen for Bluetooth events
         */
        bluetoothReceiver = new MyReceiver();
        // Only ACL connect and disconnect broadcasts reach MyReceiver. onDestroy unregisters it
        // first thing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(bluetoothReceiver, intentFilter);

        mainMotorView = (ImageView)this.findViewById(R.id.imageView1);
        sideMotorView = (ImageView)this.findViewById(R.id.imageView2);
        fineMotorView = (ImageView)this.findViewById(R.id.imageView3);
        
        mainMotor = (MainMotorLayout)this.findViewById(R.id.mainMotor);
        touchMotor = (TouchMotorLayout)this.findViewById(R.id.touchMotor);
        fineMotor = (FineMotorLayout)this.findViewById(R.id.fineMotor);

        // The layout classes hold these views in static fields, so touch handling in any layout
        // moves the shared knob images.
        MainMotorLayout.knob = mainMotorView;
        MainMotorLayout.centerView = sideMotorView;
        TouchMotorLayout.knob = mainMotorView;
        TouchMotorLayout.thumb = sideMotorView;
        FineMotorLayout.knob = fineMotorView;
        
        this.channelValues = new int[8];

        connectedLabel =(TextView)this.findViewById(R.id.connectedLabel);
        mainMotorLabel = (TextView)this.findViewById(R.id.mainMotorLabel);

        setButton = (Button)this.findViewById(R.id.setutton);

        learnButton = (Button)this.findViewById(R.id.learnbutton);
        learnButton.setTag("record");
        playButton = (Button)this.findViewById(R.id.playbutton);
        safeButton = (Button)this.findViewById(R.id.safebutton);
        stopButton = (Button)this.findViewById(R.id.stopbutton); 
        tiltButton = (Button)this.findViewById(R.id.tiltbutton); 

        offsetToast = Toast.makeText(this, "Offset:", Toast.LENGTH_SHORT);
        

        if (useBluetooth)
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            
            // finish() followed by return skips the sensor, layout and timer setup. onDestroy
            // still runs and unregisters the receiver registered above.
            if (bluetoothAdapter == null)
            {
                Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
                finish();
    
                return;
            }
                    
            sensorManager = (SensorManager)this.getBaseContext().getSystemService(Context.SENSOR_SERVICE);
    
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            
            // Only the first accelerometer is used. With none, accelerometer stays null when it is
            // passed to registerListener.
            if (sensors.size() > 0)
            {
                accelerometer = sensors.get(0);
            }
            
            // SENSOR_DELAY_GAME delivers readings often enough for live flight control.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
       
        // layoutScreen must come first, because layoutButtons reads the HeliUtils sizes it
        // computes.
        layoutScreen();
        layoutButtons();
        
        waitLabel = new TextView(this);
        waitLabel.setText("Wait for connection...");
        layoutParams.width = longSide;
        layoutParams.height = (int)(shortSide / 8.0);
        waitLabel.setGravity(Gravity.CENTER);
        waitLabel.setTextColor(Color.BLACK);
        waitLabel.setLayoutParams(layoutParams);

        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.addView(waitLabel);

        // The top padding pushes the wait label down to 70% of the short side.
        linearLayout.setPadding(0, (int)(shortSide * 7 / 10.0), 0, 0);
        
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lllp);
        this.addContentView(linearLayout, lllp);
        
        // The animation repeats forever, reversing each cycle, until waitLabel's animation is
        // cleared.
        waitAnimation = AnimationUtils.loadAnimation(this, R.drawable.animate_text);
        waitAnimation.reset();
        waitAnimation.setRepeatMode(Animation.REVERSE);
        waitAnimation.setRepeatCount(Animation.INFINITE);
        waitLabel.clearAnimation();
        waitLabel.startAnimation(waitAnimation);

        animationTimer = new Timer();
        // ControlTask starts at once and repeats every 40 ms, 25 times a second, on the Timer's
        // own thread. onDestroy cancels it.
        animationTimer.schedule(new ControlTask(this), 0, 40);

        // The newest instance is kept, so a relaunched screen replaces a destroyed one.
        // connectToDevice depends on this being set.
        BluetoothChat.instance = this;
    }

    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.option_menu, menu);
        return (true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        this.unregisterReceiver(bluetoothReceiver);
        
        // stopping is set before the thread starts, so the new thread sees it from its first step.
        stopping = true;
        
        if (disconnectThread != null)
        {
            disconnectThread = null;
        }
        
        disconnectThread = new RampDownThread(this);
        disconnectThread.start();
        
        // All four closes share one try block. The first one that throws skips the rest, and the
        // error is only printed.
        try
        {
            HeliUtils.database.close();
            database.close();
            HeliUtils.dbHelper.close();
            settings.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // closeConnections runs only if a reader was ever started by connectToDevice.
        if (BluetoothChat.connectThread != null)
        {
            BluetoothReader.closeConnections();
        }
        
        if (animationTimer != null)
        {
            animationTimer.cancel();
        }
        
        // Each stream and the socket has its own try, so one failed close does not stop the
        // others. Only socket errors are printed.
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
            }
        }
        
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
        }
        
        if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        if (useBluetooth && sensorManager != null)
        {
            sensorManager.unregisterListener(this);
        }
    }

    /*
     * The home and back keys call the exit dialog; the search key is ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean value = true;

        switch (keyCode)
        {
            // KEYCODE_HOME arrives only before Android 4.0, through the window type set in
            // onAttachedToWindow. Both keys report handled, so back does not finish the activity
            // by default.
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                HeliUtils.showExitDialog(this);
                break;
            // Returning true here consumes the search key. Any other key gets the default
            // handling.
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                value = super.onKeyDown(keyCode, event);
                break;
        }

        return (value);
    }
     
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        
        switch (item.getItemId())
        {
            case R.id.scan:
                // Launch the DeviceListActivity to see devices and do scan
                Intent serverIntent = new Intent(this, DeviceListActivity.class);
                // Request code 1 routes the chosen address back to connectToDevice through
                // onActivityResult.
                startActivityForResult(serverIntent, 1);
                return true;
            case R.id.discoverable:
                // Ensure this device is discoverable by others
                if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                {
                    Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
                    // Asks to stay discoverable for 300 seconds. The request is skipped when the
                    // adapter is already connectable and discoverable.
                    discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
                    startActivity(discoverableIntent);
                }
                return true;
            case R.id.about:
                LayoutInflater factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View aboutView = factory.inflate(R.layout.aboutview, null);
                
                this.aboutDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.appVersion))
                .setMessage(null)
                .setPositiveButton(getResources().getString(R.string.okButton), new NoopClickListener(this))
                .setNegativeButton(getResources().getString(R.string.websiteButton), new WebsiteClickListener(this))
                .create();
                this.aboutDialog.setIcon(R.drawable.app_icon);
                this.aboutDialog.setView(aboutView);       
                this.aboutDialog.show();
                // The overlay is applied after show(), once the dialog's window exists.
                HeliUtils.setDialogOverlay(this.aboutDialog);
                return true;
            case R.id.help:
                Intent helpIntent = new Intent(this, HelpInterface.class);
                startActivity(helpIntent);
                return true;
        }
        
        // Unknown items return false, so the framework goes on looking for a handler.
        return (result);
    }
        
    @Override
    public synchronized void onPause()
    {
        super.onPause();
        
        stopping = true;
        
        if (disconnectThread != null)
        {
            disconnectThread = null;
        }
        
        disconnectThread = new RampDownThread(this);
        disconnectThread.start();

        Resources resources = this.getApplicationContext().getResources(); 
        // On every pause, the safe button's image is reset to the safe1 drawable.
        safeButton.setBackgroundDrawable(resources.getDrawable(R.drawable.safe1));
    }
    
    @Override
    public synchronized void onResume()
    {
        super.onResume();
        
        /*
         * Return to landscape orientation.
         */
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        // Layout runs again on each resume. It re-reads the stored trim and dead-zone angles, sets
        // pitch and roll back to rest and moves the main knob to the bottom.
        layoutScreen();
        layoutButtons();
         
        if (connected)
        {
            connectedLabel.setText(R.string.title_connected);
        }
        else if (!connecting)
        {
            connectedLabel.setText(R.string.title_not_connected);
            
            // try to connect to a bonded device that has the product name
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            
            // Only already-paired devices are tried here, and nothing is scanned.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // If there are paired devices
            if (pairedDevices.size() > 0) 
            {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices)
                {
                    if (connected)
                    {
                        break;
                    }
                    else
                    {
                        // String.valueOf turns a null device name into "null", so the comparison
                        // never throws. Names are lower-cased and trimmed before they are matched
                        // against the two titles.
                        if (HeliUtils.appTitle.equals(String.valueOf(device.getName()).toLowerCase().trim()) || 
                            HeliUtils.productTitle.equals(String.valueOf(device.getName()).toLowerCase().trim()))
                        {
                            autoConnect = true;
                            connectToDevice(device.getAddress());
                            break;
                        }
                    }
                }
            }
        }
    }
    
    @Override 
    public void onSensorChanged(SensorEvent event)
    {
        // Readings are in m/s², where full gravity is about 9.8. Axis 0 drives roll and axis 1
        // drives pitch.
        float y = event.values[0];
        float x = event.values[1];
                
        // While sensorLocked is set or sensorActive is clear, both channels keep their last
        // values.
        if (!sensorLocked && sensorActive) 
        {           
            if (x > this.xBaseline)
            {
                int limit = 0;
                
                // The lower limit is baseChannel - 51, floored at 0. A trim of 64 gives 13, and a
                // trim of 45 gives 0.
                if (BluetoothChat.baseChannel - 64 + 13 < 0)
                {
                    limit = 0;
                }
                else
                {
                    limit = BluetoothChat.baseChannel - 64 + 13;
                }
                
                // Linear from near baseChannel down to limit at x = 10, and clamped at limit
                // beyond. E.g. baseChannel 64, xBaseline 2, x = 6: 64 - 4/8 × 51 = 38.5, giving
                // 38.
                int value = (int)(BluetoothChat.baseChannel - (-this.xBaseline + x) / (10 - this.xBaseline) * (BluetoothChat.baseChannel - limit));
                
                if (value < limit)
                {
                    BluetoothChat.pitchChannel = limit;
                }
                else
                {
                    BluetoothChat.pitchChannel = value;
                }
            }
            else if (x < -this.xBaseline)
            {
                // For example, with baseChannel 64, xBaseline 2 and x = -6, the result is 64 + 4/8
                // × 56 = 92. At trim 64 the cap is 120.
                int value = (int)(BluetoothChat.baseChannel + (-x - this.xBaseline) / (10 - this.xBaseline) * 56);
                
                // Linear from baseChannel at the dead zone's edge up to baseChannel + 56 at x = -10,
                // and capped there beyond.
                if (value > (BluetoothChat.baseChannel + 120 - 64))
                {
                    BluetoothChat.pitchChannel = BluetoothChat.baseChannel + 120 - 64;
                }
                else
                {
                    BluetoothChat.pitchChannel = value;
                }
            }
            else
            {
                // Inside the dead zone (|x| <= xBaseline) the channel returns to baseChannel.
                BluetoothChat.pitchChannel = BluetoothChat.baseChannel;
            }
            
            // Roll centres on 64 and is clamped to 2..127: 63 steps on one side, 62 on the other.
            // rollInverted only swaps which tilt raises it. With yBaseline 0 and y = 5,
            // inverted gives 64 + 31.5, giving 95, and normal gives 64 - 31 = 33.
            if (rollInverted)
            {
                if (y > this.yBaseline)
                {
                    int value = (int)(64 + (y - this.yBaseline) * 63 / (10 - this.yBaseline));
                    
                    if (value > 127)
                    {
                        rollChannel = 127;
                    }
                    else
                    {
                        rollChannel = value;
                    }
                }
                else if (y < -this.yBaseline)
                {
                    // With yBaseline 0 and y = -5, this gives 64 - 31 = 33, so the inverted
                    // mapping mirrors the normal one.
                    int value = (int)(64 + (y + this.yBaseline) * 62 / (10 - this.yBaseline));
                    
                    if (value < 2)
                    {
                        rollChannel = 2;
                    }
                    else
                    {
                        rollChannel = value;
                    }
                }
                else
                {
                    // Inside the dead zone (|y| <= yBaseline) roll returns to its centre.
                    rollChannel = 64;
                }
            }
            else
            {
                if (y > this.yBaseline)
                {
                    int value = (int)(64 - (y - this.yBaseline) * 62 / (10 - this.yBaseline));
                    
                    if (value < 2)
                    {
                        rollChannel = 2;
                    }
                    else
                    {
                        rollChannel = value;
                    }
                }
                else if (y < -this.yBaseline)
                {
                    // With yBaseline 0 and y = -5, this gives 64 + 31.5, which truncates to 95.
                    int value = (int)(64 - (y + this.yBaseline) * 63 / (10 - this.yBaseline));
                    
                    if (value > 127)
                    {
                        rollChannel = 127;
                    }
                    else
                    {
                        rollChannel = value;
                    }
                }
                else
                {
                    rollChannel = 64;
                }
            }
            
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        
        if (useBluetooth)
        {
            // When Bluetooth is off, the user is asked to turn it on. The answer returns as
            // request code 2 to onActivityResult.
            if (!bluetoothAdapter.isEnabled()) 
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2);
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        
        // As in onPause, stopping is set before a fresh RampDownThread starts.
        stopping = true;

        if (disconnectThread != null)
        {
            disconnectThread = null;
        }
        
        disconnectThread = new RampDownThread(this);
        disconnectThread.start();
    }

    /*
     * Consumes all touch events that reach the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no view handled are consumed here and go no further.
        return (true);
    }
}
