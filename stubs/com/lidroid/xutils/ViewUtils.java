// Stand-in for the xUtils view injection: @ContentView sets the layout, @ViewInject fields get their
// views, @OnClick/@OnItemClick/@OnCompoundButtonCheckedChange/@OnRadioGroupCheckedChange methods
// become listeners. Fields and methods of superclasses are injected too.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); isAppClass(c); c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                activity.setContentView(contentView.value());
                break;
            }
        }
        injectInto(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object target, View root) {
        injectInto(target, root);
    }

    private static boolean isAppClass(Class<?> c) {
        if (c == null) {
            return false;
        }
        String name = c.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }

    private static void injectInto(Object target, View root) {
        for (Class<?> c = target.getClass(); isAppClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                View view = root.findViewById(viewInject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            // Only these four event annotations become listeners in this stub; xUtils also wires
            // others such as @OnLongClick, and it fills @ResInject fields, which get nothing here.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(new EventListener(target, method));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemClickListener(new EventListener(target, method));
                        }
                    }
                }
                OnCompoundButtonCheckedChange onChecked = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onChecked != null) {
                    for (int id : onChecked.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof CompoundButton) {
                            ((CompoundButton) view).setOnCheckedChangeListener(new EventListener(target, method));
                        }
                    }
                }
                OnRadioGroupCheckedChange onGroupChecked = method.getAnnotation(OnRadioGroupCheckedChange.class);
                if (onGroupChecked != null) {
                    for (int id : onGroupChecked.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof RadioGroup) {
                            ((RadioGroup) view).setOnCheckedChangeListener(new EventListener(target, method));
                        }
                    }
                }
            }
        }
    }

    /** Calls the annotated method with the listener's arguments. */
    private static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener,
            CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
        private final Object target;
        private final Method method;

        EventListener(Object target, Method method) {
            this.target = target;
            this.method = method;
            method.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            call(v);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            call(parent, view, position, id);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            call(buttonView, isChecked);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            call(group, checkedId);
        }

        private void call(Object... args) {
            try {
                method.invoke(target, method.getParameterTypes().length == 0 ? new Object[0] : args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
