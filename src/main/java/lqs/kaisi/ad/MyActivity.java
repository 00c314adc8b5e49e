/*
 * Logs a debug tag on creation, then passes creation to the PActivity superclass unchanged.
 */
package lqs.kaisi.ad;

import android.os.Bundle;
import android.util.Log;

import com.akb48.a.PActivity;

public class MyActivity extends PActivity {
	
	   
		
		@Override
	    protected void onCreate(Bundle savedInstanceState) {
			Log.d("ooqqxx", "akb");
		     super.onCreate(savedInstanceState);
	    }
}
