/*
 * Application subclass that stores itself in a static field during onCreate, so code without an
 * Activity can reach the application context and common system services. Every accessor reads that
 * field and so depends on onCreate having run. Shared preferences come from a private file named
 * after the package.
 */
package com.dordario.motiontennis;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.storage.StorageManager;
import android.view.WindowManager;

public class ApplicationHooks extends Application 
{	
    private static Context appContext;
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        appContext = this;
    }
 
    public static Context getContext() 
    {
        return appContext;
    }
    
    public static AssetManager getAssetManager()
    {
    	return appContext.getAssets();
    }
    
    public static WindowManager getWindowManager()
    {
    	return (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }
    
    public static SharedPreferences getSharedPreferences()
    {
    	return appContext.getSharedPreferences(appContext.getPackageName(), MODE_PRIVATE);
    }
    
    public static StorageManager getStorageManager()
    {
    	return (StorageManager) appContext.getSystemService(STORAGE_SERVICE);
    }
}
