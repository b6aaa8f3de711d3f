/*
 * Ties every screen to one process-wide event builder and to swipe-back navigation. Some earlier
 * code must pass the builder to setEventBuilder; if none has, onCreate only logs an error. Once a
 * builder is set, each onCreate registers this activity's lazily built Handler with the builder,
 * runs the subclass's initEvent, and sets up the SwipeHelper. Messages delivered to the Handler
 * are forwarded to handleMessage2. onDestroy detaches the Handler again, either from the builder
 * or, in multi-event mode, from each listener obtained through getEvent.
 */
package com.prirator.mm.module;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.view.swipeback.SwipeBackLayout;
import com.prirator.mm.common.view.swipeback.SwipeHelper;
import com.prirator.mm.event.base.BaseEventBuilder;
import com.prirator.mm.event.listener.ServiceListener;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Static, so all activities share it; isInit2 is true only after setEventBuilder has stored a
	 * non-null builder.
	 */
	private static BaseEventBuilder eventBuilder = null;
	private Handler handler = null;
	private boolean multiEvent = false;
	/**
	 * Listeners handed out by getEvent in multi-event mode; onDestroy unregisters the handler from
	 * each one.
	 */
	private Set<ServiceListener> registeredEvents = new HashSet<ServiceListener>();
	private SwipeHelper swipeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and before any content view is set, which Android
		// requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity", "isInit() = " + isInit2());
		MmApplication.currentActivity = this;
		if (!isInit2()) {
			Log.e("BaseActivity", "Launched the first should be the LauncheActivity's subclass:"
			        + this.getClass().getName(), new Throwable());
		} else {

			if (!isMultiEvent()) {
				// In single-event mode the builder itself delivers messages to this handler;
				// onDestroy removes it again.
				eventBuilder.addHandler(getHandler());
			}

			try {
				// A failure in the subclass's initEvent is logged rather than thrown, so the
				// activity still finishes creating and gets swipe-back.
				initEvent();
			} catch (Exception ex) {
				Log.e("BaseActivity", "Init events failed :" + ex.getMessage(), ex);
			}

			swipeHelper = new SwipeHelper(this);
			swipeHelper.init();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Does not call super.onSaveInstanceState(outState).
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		swipeHelper.onPostCreate();
	}

	public SwipeBackLayout getSwipeBackLayout() {

		return swipeHelper.getSwipeBackLayout();
	}

	public void setSwipeEnabled(boolean enable) {

		getSwipeBackLayout().setEnableGesture(enable);
	}

	protected final static void setEventBuilder(BaseEventBuilder eb) {

		BaseActivity.eventBuilder = eb;
	}

	/**
	 * Create a Handler to handle the message after received event.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getHandler() {

		// Created on first use on the calling thread (the main thread when reached from onCreate)
		// and then reused, so onDestroy works on the same instance that was registered.
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					handleMessage2(msg);
				}
			};
		}

		return handler;
	}

	/**
	 * For subclass implement.
	 */
	protected void handleMessage2(Message msg) {

	}

	protected boolean isInit2() {

		return eventBuilder != null;
	}

	/**
	 * 返回当前Activity是否使用了多个事件监听。
	 */
	protected boolean isMultiEvent() {

		return multiEvent;
	}

	/**
	 * 根据事件接口类获取事件实例。
	 * 
	 * @param itfClass
	 *            事件接口类。
	 * @return 事件实例，未找到时为 null。
	 */
	protected final <E> E getEvent(Class<E> itfClass) {

		// Returns null when the builder has no listener for the interface; callers receive that
		// null through the unchecked cast.
		ServiceListener event = eventBuilder.getListener(itfClass);
		Log.d("BaseActivity", "event = " + (event == null));

		// if the event is first be used and multi-event in activity,
		// add it to set
		if (isMultiEvent() && event != null && !registeredEvents.contains(event))
			registeredEvents.add(event);
		if (event == null) {
			Log.e("BaseActivity", "Event not found: " + itfClass.getName());
			event = null;
		}

		return (E) event;
	}

	@Override
	protected void onDestroy() {

		Handler handler = getHandler();

		if (handler != null) {
			// Multi-event mode unregisters from each listener handed out; otherwise the handler is
			// removed from the builder, which is skipped if no builder was ever set.
			if (isMultiEvent() && registeredEvents != null) {
				for (ServiceListener es : registeredEvents) {
					es.unregister(handler);
				}
			} else {
				if (eventBuilder != null) {
					eventBuilder.removeHandler(handler);
				}
			}
		}

		super.onDestroy();
	}

	public void setHandler(Handler handler) {

		this.handler = handler;
	}

	/**
	 * For subclass implement.
	 */
	protected abstract void initEvent();

}
