/*
 * Static entry point for the spot ads. getInstance runs Utils.setup once, but refreshes appContext
 * and calls Initializer.init on every call; the two-argument form also stores the app key.
 * checkClass checks that the receiver and activity classes are found and shows a toast for the
 * first one missing. loadSpotAds starts a prefetch thread, and also a load thread when no "curad"
 * preference is stored. showSpotAds starts a SpotTask only while none is recorded.
 */
package lqs.kaisi.dydcp;

import android.content.Context;
import android.util.Log;

public class SpotManager{
	private static SpotManager instance;
	
	/**
	 * 上下文
	 */
	private static Context appContext;
	
	private static String appKey;
	
	private static Class receiverClass = null;
    
	private static Class activityClass = null;
    
    /**
     * 初始化标识.
     */
	static boolean initialized = false;
	
    /**
	 * 轮播任务实体
	 */
	static SpotTask spotTask = null;
    
    static String getAppKey(Context context){
    	// Read from storage once, then served from the static field.
    	if(appKey==null){
    		appKey =  Utils.readAppKey(context);
    	}
    	
    	return appKey;
    }
    
    /**
     * 获取轮播类.
     * 
     * @return 轮播类.
     */
    static Class getActivityClass(Context context) {
        if (context == null ) return null;

        // Looked up once and cached; a null lookup result is retried on the next call.
        if (activityClass == null) {
        	activityClass = Utils.findActivityClass(context,MainActivity.class);
        }
        return activityClass;
    }
	
	public static SpotManager getInstance(Context context) {
        if (instance == null) {
        	instance = new SpotManager();
        	Utils.setup(context);
        }
        // Replaced on every call, while setup runs only for the first instance.
        appContext = context.getApplicationContext();
        Initializer.init(appContext);
        return instance;
    }
    
	public static SpotManager getInstance(Context context,String key) {
        if (instance == null) {
        	instance = new SpotManager();
        	Utils.setup(context);
        }
        appContext = context.getApplicationContext();
        appKey = key;
        Utils.saveAppKey(key, appContext);
        Initializer.init(appContext);
        return instance;
    }
	
	public static void setSpotNum(Context context,int num){
		SpotCounter.getInstance().setSpotNum(context, num);
	}
	
	public boolean checkClass(){
		boolean ok = false;
		Class rClass = null;
		
		// If getInstance has not run, appContext is null, so rClass stays null and the first toast
		// is shown.
		if (appContext != null) {
	        if (receiverClass == null) {
	        	receiverClass = Utils.findReceiverClass(appContext,MainReceiver.class);
	        }
			
			rClass = receiverClass;
		}
		
		if(rClass==null){
			Utils.showToast(appContext, "未正确配置DR.class");
		}else if(getActivityClass(appContext)==null){
			Utils.showToast(appContext, "未正确配置DA.class");
		}else{
			ok = true;
		}
		
		return ok;
	}
	
	public void loadSpotAds(){
		
		new AdPrefetchThread(appContext).start();
		
		String inittedAd = Prefs.getString(appContext, "curad", "");
   	 // The load thread runs only while no "curad" value is stored.
   	 if("".equals(inittedAd)){
   	   new AdLoadThread(appContext).start();
   	 }
	}
	
	public void showSpotAds(){
		// spotTask stays set until MainActivity.finish or onSaveInstanceState clears it, so calls
		// in between only log.
		if(spotTask!=null){
			Log.i("spot","spot activity is run..");
		}else{
			spotTask = new SpotTask(appContext);
			spotTask.execute();
		}
	}
	
}
