/*
 * On message 1 it decrements label.mnCountDown and shows the new value, or 0 once the old value
 * was 1 or less.
 */
package com.talsarix.android.iSuperHeli;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class CountdownHandler extends Handler {

    final ConnectLabel label;

    CountdownHandler( ConnectLabel label ) {
        this.label = label;
    }

    public final void handleMessage( Message message ) {
        switch ( message.what ) {
            case 1:
                TextView view = this.label.textView;
                // For example, a count of 3 shows 2, and a count of 1 becomes 0 and shows 0.
                view.setText( String.valueOf( this.label.mnCountDown-- > 1 ? this.label.mnCountDown : 0 ) );
                break;
        }
    }
}
