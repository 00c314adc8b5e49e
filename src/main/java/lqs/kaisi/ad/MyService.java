/*
 * Passes each start request straight to the PService superclass with no extra work.
 */
package lqs.kaisi.ad;

import android.content.Intent;

import com.akb48.a.PService;

public class MyService extends PService {
    
    @Override
    public void onStart(Intent intent,int id){
    	
  	
    	super.onStart(intent,id);
 
	}
    
	
}
