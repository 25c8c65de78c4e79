/*
 * Keeps the x label and the stored angles in step with SomeSet's x seek bar. Each progress change,
 * from the user or from setProgress, rewrites the label and stores the new x with the y bar's
 * current value.
 */
package com.talsarix.android.iSuperHeli;

import android.util.Log;
import android.widget.SeekBar;

final class XSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SomeSet owner;

    XSeekBarListener(SomeSet someset)
    {
        owner = someset;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Logs only while SomeSet.debug is true.
        if (owner.debug)
            Log.d(owner.tag, " " + progress);

        owner.xAngleText.setText(String.valueOf(progress) + "°");
        // For example, if x moves to 12 while the y bar shows 8, updateAngles stores 12 and 8.
        SettingsDbHelper.updateAngles(BluetoothChat.database, progress, owner.ySeekBar.getProgress());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
