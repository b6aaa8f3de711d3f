package com.prirator.mm.event.base;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.prirator.mm.event.listener.ServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for building and using services.
 */
public abstract class BaseEventBuilder {
    // All listeners
    private Map<String, ServiceListener> listeners = new HashMap<String, ServiceListener>();

    /** Initialize
     * @param context
     */
    public BaseEventBuilder(Context context) {
        // initialize runs first so the listeners it registers are in the map when initAllListeners
        // calls init on each. It runs inside the base constructor, before any subclass field
        // initializers, so those fields still hold default values here.
        initialize(context);
        initAllListeners(context);
    }

    /** Initialize all the listeners
     * @param context
     */
    private void initAllListeners(Context context) {
        // HashMap order is unspecified, so no listener can rely on being initialized before
        // another.
        for (Map.Entry<String, ServiceListener> entry : listeners.entrySet()) {
            entry.getValue().init(context);
        }
    }

    /** Initialize something
     * @param context
     */
    public abstract void initialize(Context context);

    /** Register a listener with an interface class.
     * @param aInterface
     * @param listener
     */
    protected void registerListener(Class<?> aInterface, ServiceListener listener) {
        String name = aInterface.getName();
        // The first listener registered for an interface name wins; later ones for the same name
        // are ignored without logging.
        if (!listeners.containsKey(name)) {
            // The listener must implement both the given interface and ServiceListener, directly
            // or through superinterfaces or superclasses; otherwise it is logged and dropped.
            if (implementsInterface(listener.getClass(), aInterface.getName()) && implementsInterface(listener.getClass(), ServiceListener.class.getName())) {
                listeners.put(name, listener);
            } else {
                Log.e("BaseEventBuilder", "interface " + name + " register failed!", new Throwable());
            }
        }
    }

    /** Register a Handler with all the listeners.
     * @param theHandler
     */
    public void addHandler(Handler theHandler) {
        // A handler added before a listener is registered is not passed to that listener later.
        for (Map.Entry<String, ServiceListener> entry : listeners.entrySet()) {
            entry.getValue().register(theHandler);
        }
    }

    /** Remove a Handler from all the listeners.
     * @param theHandler
     */
    public void removeHandler(Handler theHandler) {
        for (Map.Entry<String, ServiceListener> entry : listeners.entrySet()) {
            entry.getValue().unregister(theHandler);
        }
    }

    /** Get a ServiceListener from an interface class.
     * @param aInterface
     * @return listener
     */
    public ServiceListener getListener(Class<?> aInterface) {
        String name = aInterface.getName();
        // Returns null when nothing was registered under this interface name.
        return listeners.get(name);
    }

    // Check for a named interface on a class
    private boolean implementsInterface(Class<?> clsClass, String interfaceName) {
        boolean isImplemented = false;
        Class<?>[] interfaces = clsClass.getInterfaces(); // get the interfaces from the class
        for (int i = 0, sz = interfaces.length; i < sz; i++) { // iterate over the interface array
            if (interfaces[i].getName().equals(interfaceName)) {
                isImplemented = true;
                return isImplemented;
            }
            Class<?>[] subInts = interfaces[i].getInterfaces();
            for (int j = 0; j < subInts.length; j++) {
                if (subInts[j].getName().equals(interfaceName)) {
                    return true;
                }

                if (implementsInterface(subInts[j], interfaceName)) {
                    return true;
                }
            }
        }
        // if no match on the interfaces, try the superclass
        if (clsClass.getSuperclass() != null) {
            isImplemented = implementsInterface(clsClass.getSuperclass(), interfaceName);
        }
        return isImplemented;
    }
}
