/*
 * Hosts the Cocos2d-x game, loads its native library and connects native code to the billing
 * platform. onCreate copies the language files once, builds the MessageHandler, initializes the
 * billing platform and passes its music setting to native code. Native requests come in through
 * the static sendMessage, which posts to that handler on the main thread, so it works only after
 * onCreate has set the handler. The back key is passed to native code, and destroying the activity
 * ends the whole process.
 */
package com.velnovia.dudurush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class dudurush extends Cocos2dxActivity{

	private static final String TAG = "[KARL DUDU]:";

    static {
        // Runs when the class is initialized, before any native method declared here can be
        // called.
        System.loadLibrary("game");
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		copyLanguage();
		// Must be set before sendMessage runs, because sendMessage uses this static field without
		// a null check.
		messageHandler = new MessageHandler(this);
		GameInterface.initializeApp(this);
		nativeSound(GameInterface.isMusicEnabled());
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    @Override
    protected void onStop() {
    	super.onStop();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    // Copies the language files from the assets into the app's data folder on first start
    private boolean copyLanguage() {
		try {
			
			SharedPreferences preferences = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// The flag lives in the private "config" preferences; once it is true, later starts
			// skip the copy even if the files have since been deleted.
			boolean isSaved = preferences.getBoolean("issave", false);
			if (!isSaved) {

				String[] fileName = {"en.json", "zh.json" };
				String dataDir = getApplicationInfo().dataDir + "/";
				File file = new File(dataDir+fileName[fileName.length - 1]);
				// Only the last file's presence is checked; if it exists, neither file is copied.
				if (!file.exists()) {
					Log.e("bala", "file exists");
					for(int j = 0 ; j < fileName.length;j++){
					// Each asset under location/ is copied in chunks of up to 1024 bytes into a
					// file of the same name in the data folder, replacing any earlier copy.
					InputStream is = getResources().getAssets().open("location/"+fileName[j]);
					OutputStream op = new FileOutputStream(dataDir+fileName[j]);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) > 0) {
						op.write(buffer, 0, length);
					}
					op.flush();
					is.close();
					op.close();
					}
					// Saved only once every file is copied, so a failed copy is retried on the next start.
					preferences.edit().putBoolean("issave", true).commit();
					return true;
				}
			}
		} catch (IOException e) {
			Log.e(TAG,e.getMessage());
			return false;
		}
		// Reached when the flag is already set or the last file already exists; onCreate ignores
		// the result either way.
		return false;
	}
    
    private static void sendMessage(int _what, int _tag, String _key)
    {
    	System.gc();
	      System.runFinalization();
        // what selects the action in MessageHandler, arg1 carries the tag and obj carries the
        // billing key.
        Message msg = new Message();
        msg.what = _what;
        msg.obj = _key;
        msg.arg1 = _tag;
        Log.e(TAG, _what + " "+_tag+" "+_key);
        messageHandler.sendMessage(msg);
        
    }
    
    private static native void nativeSound(boolean enabled);
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            	nativeBack();
                // Consumed: the game asks for the exit dialog itself.
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    private static native void nativeBack();
    private static MessageHandler messageHandler;

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Ends the app's own process once the activity is destroyed, so no static or native state
    	// outlives it.
    	android.os.Process.killProcess(android.os.Process.myPid());
    	
    }

}
