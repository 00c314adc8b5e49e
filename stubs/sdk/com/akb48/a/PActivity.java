package com.akb48.a;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * 外部推送广告SDK的替身:只记录收到的调用.
 */
public class PActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("push", "PActivity.onCreate " + getIntent());
	}
}
