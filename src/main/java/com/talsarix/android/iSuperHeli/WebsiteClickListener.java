package com.talsarix.android.iSuperHeli;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the website_url string resource with ACTION_VIEW. startActivity throws
 * ActivityNotFoundException if no app can handle the URI, and nothing here catches it.
 */
final class WebsiteClickListener implements DialogInterface.OnClickListener {
  
  final BluetoothChat chat;

  WebsiteClickListener(final BluetoothChat ctx) {
    chat = ctx;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    Intent intent = new Intent(Intent.ACTION_VIEW,
        Uri.parse(chat.getResources().getString(R.string.website_url)));
    chat.startActivity(intent);
  }

}
