package com.akb48.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 外部推送广告SDK的替身:只记录收到的广播.
 */
public class PReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Log.i("push", "PReceiver.onReceive " + intent);
	}
}
