/*
 * Resets both SomeSet angle bars and labels to 8 and stores 8 and 8 through updateAngles.
 */
package com.talsarix.android.iSuperHeli;

import android.view.View;

final class DefaultAngleClickListener implements View.OnClickListener
{
    final SomeSet owner;

    DefaultAngleClickListener(SomeSet someset)
    {
        owner = someset;
    }

    @Override
    public final void onClick(View view)
    {
        // setProgress can fire the X and Y seek bar listeners, which also store angles. The final
        // updateAngles call leaves both columns at 8 either way.
        owner.xSeekBar.setProgress(8);
        owner.ySeekBar.setProgress(8);
        owner.xAngleText.setText("8°");
        owner.yAngleText.setText("8°");
        SettingsDbHelper.updateAngles(BluetoothChat.database, 8, 8);
    }
}
