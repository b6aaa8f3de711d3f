/*
 * Provides an activity base that, when isInit2 returns false, installs the subclass's event
 * builder into BaseActivity and calls initSystem, both before the base onCreate runs. Each
 * instance registers with the application singleton on create and is removed in finish.
 */
package com.prirator.mm.module;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.event.base.BaseEventBuilder;

public abstract class LauncheActivity extends BaseActivity {

    // Global variable
	protected MmApplication app = MmApplication.getInstance();

    /**
     * 初始化事件（重要）
     * 
     * @return
     */
    protected abstract BaseEventBuilder createEventBuilder(Context context);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!isInit2()) {
        	// The builder is created with the application context rather than the activity itself.
        	BaseActivity.setEventBuilder(createEventBuilder(getApplicationContext()));
        	Log.d(LauncheActivity.class.getSimpleName(), "EventBuilder loaded successfully!");
            // 调用第一个获取线程地方
            initSystem();
        }
        super.onCreate(savedInstanceState);

        Log.i("run_activity", this.getClass().getName());
        // 操作Activity添加入Application
        app.addActivity(LauncheActivity.this);
    }

    @Override
    public void finish() {
        Log.d(LauncheActivity.class.getSimpleName(), "finish");
        // Only this override removes the activity from the application's list.
        app.removeActivity(this);
        super.finish();
    }

    /**
     * 第一个启动接口获取线程
     */
    protected abstract void initSystem();
}
