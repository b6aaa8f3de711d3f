/*
 * Keeps a process-wide event builder for fragments, separate from the one BaseActivity holds. The
 * first fragment created while no builder exists makes one through the subclass's
 * createEventBuilder, using the application context, and then runs initSystem. Every fragment's
 * onCreate then runs initEvent, whose lookups go through getEventByInterfaceClass.
 */
package com.prirator.mm.module;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.prirator.mm.event.base.BaseEventBuilder;
import com.prirator.mm.event.listener.ServiceListener;

public abstract class BasedFragment extends Fragment {
    private static final String TAG = "BasedFragment";

    /**
     * Static, so once set it lasts for the whole process and initSystem runs only when a fragment
     * finds it null.
     */
    private static BaseEventBuilder mEventBuilder = null;

    /*--------------------------------------------------------- 基本 ---------------------------------------------------------------*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "isInit() = " + isInit());
        Log.i("run_fragment", this.getClass().getName());
        if (!isInit()) {
            // getActivity() is non-null here because onCreate runs after the fragment is attached;
            // the builder gets the application context rather than the activity.
            BasedFragment.setEventBuilder(createEventBuilder(getActivity()
                    .getApplicationContext()));
            initSystem();
        }
        try {
            // Exceptions from the subclass's lookups are logged and swallowed, so fragment
            // creation continues.
            initEvent();
        } catch (Exception ex) {
            Log.e(TAG, "Init events failed :" + ex.getMessage(), ex);
        }
    }

    protected abstract void initSystem(); // For subclass implement.

    /*------------------------------------------------------ EventBroker ------------------------------------------------------------*/
    /**
     * 设置事件服务。
     *
     * @param eventBulider
     */
    final protected static void setEventBuilder(BaseEventBuilder eventBulider) {
        BasedFragment.mEventBuilder = eventBulider;
    }

    /**
     * For subclass implement.
     *
     * @param context
     * @return
     */
    abstract protected BaseEventBuilder createEventBuilder(Context context);

    protected boolean isInit() {
        return mEventBuilder != null;
    }

    protected abstract void initEvent();

    /**
     * 根据事件接口类获取事件实例。
     *
     * @param itfClass 事件接口类。
     * @return 事件实例，未找到时为 null。
     */
    protected final ServiceListener getEventByInterfaceClass(Class<?> itfClass) {
        // Yields null when no listener matches the interface; the caller must check before using
        // it.
        ServiceListener event = (ServiceListener) mEventBuilder
                .getListener(itfClass);
        Log.d(TAG, "event = " + (event == null));
        if (event == null) {
            Log.e(TAG, "Event not found: " + itfClass.getName());
            event = null;
        }
        return event;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
