package net.talbera.android.psdx.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.URLDecoder;

/**
 * Logs the install referrer delivered with the broadcast.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent extra) {

		// The referrer extra arrives URL-encoded, so it is decoded here, and only for the debug
		// log line.
		String referrer = extra.getStringExtra("referrer");
		Log.d("devlog", String.format("INSTALL_REFERRER: %s",
				URLDecoder.decode(referrer)));

	}

}
