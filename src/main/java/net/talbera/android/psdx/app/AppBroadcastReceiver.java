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
		// log line. A missing or badly encoded one is logged as it came.
		String referrer = extra.getStringExtra("referrer");
		try {
			referrer = URLDecoder.decode(referrer);
		} catch (NullPointerException | IllegalArgumentException e) {
		}
		Log.d("devlog", String.format("INSTALL_REFERRER: %s",
				referrer));

	}

}
