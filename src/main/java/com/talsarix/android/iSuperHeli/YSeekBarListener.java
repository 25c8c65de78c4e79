/*
 * The y-bar counterpart of XSeekBarListener. Each progress change rewrites the y label and stores
 * the x bar's current value with the new y.
 */
package com.talsarix.android.iSuperHeli;

import android.widget.SeekBar;

final class YSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SomeSet owner;

    YSeekBarListener(SomeSet someset)
    {
        owner = someset;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        owner.yAngleText.setText(String.valueOf(progress) + "°");
        // For example, with x at 8 and y moving to 15, the stored angles become 8 and 15.
        SettingsDbHelper.updateAngles(BluetoothChat.database, owner.xSeekBar.getProgress(), progress);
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
