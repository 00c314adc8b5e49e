/*
 * Forwards every received broadcast unchanged to the PReceiver superclass and adds no behavior of
 * its own.
 */
package lqs.kaisi.ad;

import android.content.Context;
import android.content.Intent;

import com.akb48.a.PReceiver;

public class MyReceiver extends PReceiver {
 
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		super.onReceive(context, intent);
   
	}

	
}
