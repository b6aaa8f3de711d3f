/*
 * Holds app-wide state in an Application subclass that stores itself in a static field when
 * constructed, so other code reaches it through getInstance. onCreate records the screen density
 * and registers a connectivity receiver, which onTerminate unregisters. Activities are pushed onto
 * a shared stack so exitApp can finish them all before ending the process. One shared loading
 * dialog is shown through Handler messages that carry a generation number; dismissLoading raises
 * that number, so show requests of kinds 1 and 2 that were queued before a dismiss are dropped
 * when they arrive.
 */
package com.prirator.mm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.Toast;

import com.ab.c.d;
import com.prirator.mm.common.util.NetConnBroadCastReceiver;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.common.view.LoadingDialog;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm_baseevent.R;

import java.util.Stack;

/**
 * APP全局信息
 *
 */
public class MmApplication extends Application {

	/**
	 * 占位
	 */
	public class EmptyHolder {}
	public EmptyHolder placeholder = new EmptyHolder();


    /**
     * Set only by the constructor, so getInstance returns null until the framework has created the
     * application object.
     */
    private static MmApplication instance = null;

    public MmApplication() {
    	super();
		// Assigned before attachBaseContext runs, so getInstance returns the object early, but
		// calls that need resources or a context only work once the base context is attached.
		instance=this;
		Log.d("MmApplication", "MmApplication()");
	}
    /**
	 * 获取单例
	 */
	public static MmApplication getInstance()
	{
		return instance;
	}
	
	/**
	 * 屏幕密度
	 */
	public static float screenDensity=0.0f;
	
	/**
	 * 当前所在的Activity
	 */
	public static Activity currentActivity = null;
	/**
	 * 在前台
	 */
	public static boolean isInForeground = false;

	/**
	 * Loading框
	 */
	public LoadingDialog loadingDialog = null;
	
	/**
	 * 全局loading计数
	 */
	public int loadingCount = 0;

	/**
	 * Counter behind the dismiss check: each show request records the value at send time in arg1,
	 * and the handler shows the dialog only if it still matches. Example: showLoading sends 3,
	 * dismissLoading raises it to 4 before the message is handled, so 3 != 4 and no dialog
	 * appears.
	 */
	private int loadingGeneration = 0;

    /**
     * Activity列表
     */
    protected Stack<Activity> activityStack = new Stack<Activity>();
    
    NetConnBroadCastReceiver netConnReceiver = new NetConnBroadCastReceiver();
    
    @Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		Log.d("MmApplication", "MmApplication() attachBaseContext");
		// Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
		// be loaded by the time onCreate and the activities run.
		MultiDex.install(this);
	}
    @Override
	public void onCreate() {
		super.onCreate();
		Log.d("MmApplication", "MmApplication() onCreate");
		//保存屏幕密度
		screenDensity=StringUtils.getScreenDensity(MmApplication.getInstance());
        
        //广播添加 begin
		IntentFilter intentFilter = new IntentFilter();
		// The receiver gets connectivity-change broadcasts from here until onTerminate unregisters
		// it.
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		//动态注册广播接收器
		registerReceiver(netConnReceiver, intentFilter);
		//广播添加 end
	}

    
    /**
     * 添加Activity到栈中
     * 
     * @param act
     *            Activity
     */
    public void addActivity(Activity act) {
    	// Duplicates are not checked, so adding the same activity twice stores it twice;
    	// removeActivity takes out only the first matching entry.
    	activityStack.add(act);
    	Log.d("MmApplication", "activity = " + act.getLocalClassName() + ";mAcList size:" + activityStack.size());
    }

    /**
	 * 从栈中移除Activity
	 * 
	 * @param act
	 *            Activity
	 */
	public void removeActivity(Activity act) {
		activityStack.remove(act);
	}
    
  
    /**
     * 退出程序
     */
    public void exitApp() {
    	Log.w("baidupush", "MmApplication exit");
        try {
			// Any exception while finishing stops the loop, but the finally block still runs, so
			// the process always reaches System.exit.
			for (Activity act : activityStack) {
				Log.d("MmApplication",activityStack.size() + "  activity = " + act.getLocalClassName());
				if (act != null) {
					act.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//应用退出
			com.umeng.analytics.b.d(this);
			// Ends the process with status 0 after the analytics call, whether or not every
			// activity was finished.
			System.exit(0);
		}
    }
    
    /**
	 * 显示Toast
	 * @param msg
	 * @param duration
	 */
	public void showToast(String msg, int duration) {
		// Only 0 maps to the short duration; any other value, for example 1 or 5, gives
		// LENGTH_LONG.
		if (duration == 0) {
			duration = Toast.LENGTH_SHORT;
		} else {
			duration = Toast.LENGTH_LONG;
		}
        Toast.makeText(this, msg, duration).show();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}
	
	/**
	 * Handler created with the no-argument constructor, so it is bound to the Looper of the thread
	 * that creates it, and its messages are handled on that thread.
	 */
	@SuppressLint("HandlerLeak") 
	public class LoadingHandler extends Handler{
		/**
		 * Defaults to the application singleton but is always replaced by the constructor
		 * argument.
		 */
		Context context = MmApplication.getInstance();
		String message = "";
		/**
		 * Together with message and cancelable, read only by message kinds 3 and 4; the shown code
		 * keeps their initial values.
		 */
		int messageResId = -1;
		boolean cancelable = false;
		public LoadingHandler(Context context){
			this.context = context;
		}
		
		@Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Kinds 1 and 2 show the default text and are dropped if arg1 no longer matches
            // loadingGeneration; kinds 3 and 4 have no generation check. Kinds 1, 3 and 4 first
            // check the network and show an error message instead when offline.
            switch(message.what){
            case 1://显示默认loading，无网络时提示
            	if (!StringUtils.isNetworkAvailable(context)) {
            		d.a(context, context.getResources().getString(R.string.net_error_msg));
	    		} else if (message.arg1 == loadingGeneration) {
	    			showLoadingDialog(context, R.string.loading_msg, true);
	    		}
                break;
            case 2://显示默认loading
            	if (message.arg1 == loadingGeneration) {
            		showLoadingDialog(context, R.string.loading_msg, true);
            	}
                break;
            case 3://显示指定loading，无网络时提示
            	if (!StringUtils.isNetworkAvailable(context)) {
            		d.a(context, context.getResources().getString(R.string.net_error_msg));
	    		} else {
	    			showLoadingDialog(context, messageResId, true);
	    		}
            	break;
            case 4://显示指定loading，无网络时提示
            	if (!StringUtils.isNetworkAvailable(context)) {
            		d.a(context, context.getResources().getString(R.string.net_error_msg));
	    		} else {
	    			showLoadingDialog(context, this.message, cancelable);
	    		}
            	break;
            }
        }
    }
	
	/**
	 * Posts kind 1 with the current generation, so a dismissLoading call made before the message
	 * is handled cancels it.
	 */
	public void showLoadingIfOnline(Context context){
		LoadingHandler handler = new LoadingHandler(context);
		handler.sendMessage(handler.obtainMessage(1, loadingGeneration, 0));
	}
	/**
	 * Same as showLoadingIfOnline but kind 2, which skips the network check.
	 */
	public void showLoading(Context context){
		LoadingHandler handler = new LoadingHandler(context);
		handler.sendMessage(handler.obtainMessage(2, loadingGeneration, 0));
	}
	
	/**
	 * Creates the shared dialog once, choosing its layout from the package name, then reuses it;
	 * if it is already showing nothing happens, so repeated show requests never stack dialogs.
	 */
	private void showLoadingDialog(Context context, Object message, boolean cancelable) {
		String packageName = AppConfig.getPackageName2();
		if (loadingDialog == null) {
			if(packageName.equals("com.prirator.medical")){
				loadingDialog = new LoadingDialog(context, R.layout.view_dialog_loading_nj);
			} else if(packageName.equals("com.prirator.mmgl")){
				loadingDialog = new LoadingDialog(context, R.layout.view_dialog_loading_gl);
			}else if(packageName.equals("com.prirator.jshtcm")){
			    loadingDialog = new LoadingDialog(context, R.layout.view_dialog_loading_sz);
			} else {
			    loadingDialog = new LoadingDialog(context);
			}
		}
		
		// The three named packages use showCustom and any other package uses showDefault, matching
		// the layouts chosen when the dialog was built.
		if (!loadingDialog.isShowing()) {
			if(packageName.equals("com.prirator.medical")){
				loadingDialog.showCustom(message, cancelable);
			} else if(packageName.equals("com.prirator.mmgl")){
				loadingDialog.showCustom(message, cancelable);
			}  else if(packageName.equals("com.prirator.jshtcm")){
                loadingDialog.showCustom(message, cancelable);
            }  else {
			    loadingDialog.showDefault(message, cancelable);
			}
		}

	}

	public void dismissLoading(){
		// Raised before anything else, so pending show messages are invalidated even when no
		// dialog exists yet.
		loadingGeneration++;
		try {
    		if (loadingDialog != null && loadingDialog.isShowing()) {
    			loadingDialog.dismiss();
    			// Dropping the reference makes the next show build a new dialog bound to the
    			// caller's context.
    			loadingDialog = null;
    		}
		} catch (Exception e) {
			// On failure the reference is still cleared, so a later show starts with a fresh
			// dialog.
			loadingDialog = null;
			Log.w("MmApplication", "dismissLoading failed", e);
		}
	}
	
	@Override
	public void onTerminate() {
		// Balances the registration made in onCreate.
		unregisterReceiver(netConnReceiver);
		super.onTerminate();

	}
	/**
	 * 根据资源文件名得到对应的资源id
	 * @param type 资源类型：string, drawable, layout ,anim ...
	 * @param name 资源名称
	 * @return 对应的资源id，找不到时返回0
	 */
	public static int getResourceId(String type, String name) {
		Application application = MmApplication.getInstance();
		// Looks up the id by name and type in this app's package; getIdentifier returns 0 when
		// nothing matches, so callers must check for 0.
		return application.getResources().getIdentifier(name, type, application.getPackageName());
	}
}
