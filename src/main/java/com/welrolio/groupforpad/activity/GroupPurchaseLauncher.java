/*
 * Splash screen shown full screen in landscape. It stores the first launch time as the flush tag,
 * then fades the entrance image and opens Main3Activity. A worker thread drives the timing: it
 * waits 2000 ms, then every 50 ms calls updateApp. updateApp lowers alpha and posts an empty
 * message; the handler applies that alpha on the UI thread. This screen also sets the static width
 * and height that other screens use to size their progress dialogs.
 */
package com.welrolio.groupforpad.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrolio.groupforpad.R;
import com.welrolio.groupforpad.exception.GroupPurchaseException;
import com.welrolio.groupforpad.preferences.Preferences;
import com.welrolio.groupforpad.utils.NotificationsUtil;

/**
 * 这里作为启动Activity，使用的是gone掉TitleBar的模式，这样不识别那什么。。
 */


public class GroupPurchaseLauncher extends Activity {
	
		 
	/**
	 * Written by the worker thread in updateApp and read by the handler on the UI thread.
	 */
	private int alpha = 255;//渐变透明度
	private ImageView imageview ;//渐变转换图
	public static int width = 0 ;//窗口宽度
	public static int height = WindowManager.LayoutParams.WRAP_CONTENT ;//窗口高度
	private Exception exception;

	private SharedPreferences prefs;
	
	/**
	 * Either the stored flush tag or, when none exists, the current time in milliseconds; only
	 * onCreate uses it.
	 */
	private String lastTime;
	
	private Handler mHandler;
	
	/**
	 * 0 while the initial delay runs, 1 while fading, and 2 once the fade ends or the thread is
	 * interrupted; the worker loop runs while it is below 2.
	 */
	private int launchPhase = 0;
	
	private Thread launchThread;
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        
        setContentView(R.layout.main);

        Log.i("aa", "updateApp1111");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        // A quarter of the display width, e.g. 1280 becomes 320. Other screens read these statics
        // to size their progress dialogs. Width stays 0 until this screen has run in the process.
        this.width = this.getWindowManager().getDefaultDisplay().getWidth()>>2 ;
        this.height = WindowManager.LayoutParams.WRAP_CONTENT ;
        Log.i("aa", "width"+this.width+"height"+this.height);
        // On a first launch no flush tag exists yet, so the current time is saved as one; a
        // failure to save is shown as a toast.
        if(Preferences.getFlushTag(prefs)!=null)
        {
        	this.lastTime = String.valueOf(Preferences.getFlushTag(prefs));
        }
        else{
        	this.lastTime = String.valueOf(System.currentTimeMillis());
        	try {
				Preferences.storeFlushTag(edit, lastTime);
			} catch (GroupPurchaseException e) {
				this.exception = e;
				NotificationsUtil.ToastReasonForFailure(this, exception);
			}
        }
       
        this.imageview = (ImageView)findViewById(R.id.entrance);//获取渐变转换图
        imageview.setAlpha(alpha);
        launchThread = new Thread(new Runnable() {
			public void run() 
	        {	
	        	initApp() ;
				
				// The first pass sleeps 2000 ms, and each later pass sleeps 50 ms. Alpha falls
				// 255, 240, …, 15, 0, first reaching 10 or less on the 17th call, about 2000 + 16
				// × 50 = 2800 ms after start.
				while (launchPhase < 2) {
					
					try 
					{
						if (launchPhase == 0) {
							Thread.sleep(2000);
							launchPhase = 1;
						} else {
							Thread.sleep(50);
						}
						updateApp() ;	
					} 
					catch( InterruptedException ex) 
					{
						// An interrupt (the screen was left, see onDestroy) ends the loop, so
						// the main screen is not opened.
						exception = ex;
						launchPhase = 2;
					}
				}
	        }
		});
        launchThread.start();
        
        //		 Handler: 属于UI线程中
        mHandler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			imageview.setAlpha(alpha);//设置透明度
    			imageview.invalidate();//通知UI线程更新界面
    		}
        };
       
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		launchThread.interrupt();
	}

	public void initApp()
	{}
	
	public void updateApp()
	{
		 // Runs on the worker thread, not the UI thread.
		 alpha -= 15;//设置值自己把握
		 if(alpha <= 10)//设置多长时间之后停止
	     {	
			 // Phase 2 ends the worker loop after this call. The message below is still sent, so
			 // the final alpha is drawn.
			 launchPhase = 2;
			 Log.i("aa", "updateApp2222");
	         Intent intent = new Intent(GroupPurchaseLauncher.this , Main3Activity.class);
	         startActivity(intent);
	         this.finish();
	         
	     }
		 mHandler.sendMessage(mHandler.obtainMessage());//触发mHandler函数
	}
}
