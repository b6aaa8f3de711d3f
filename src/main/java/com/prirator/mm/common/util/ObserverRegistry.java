/*
 * Connects java.util.Observable sources to no-argument callbacks through one lazily created
 * registry. registerObserver wraps a Callback in a CallbackObserver, binds it to the observable
 * and stores it by name. When the observable notifies its observers, the callback runs. Binding
 * first removes every observer already on that observable, so each observable drives only the
 * callback registered here last.
 */
package com.prirator.mm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ObserverRegistry
{

    // ------------------------------------------------------------------
    // Static Fields
    // ------------------------------------------------------------------

    private static ObserverRegistry instance;

    // ------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------

    private Map<String, Object> attributs = new HashMap<String, Object>();

    /**
     * Maps a name to its observer. Registering the same name again replaces the entry, but an
     * earlier observer bound to a different observable stays attached to that observable.
     */
    private Map<String, CallbackObserver> observers = new HashMap<String, CallbackObserver>();

    // ------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------

    private ObserverRegistry()
    {

    }

    /**
     * Creates the registry on first call and returns the same instance afterwards.
     */
    public static ObserverRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new ObserverRegistry();
        }

        return instance;
    }

    public void registerObserver(String attrName, Observable observable, Callback callback)
    {
        CallbackObserver observer = new CallbackObserver(callback);
        observer.bindObservable(observable);
        observers.put(attrName, observer);
    }

    // ------------------------------------------------------------------
    // Classes
    // ------------------------------------------------------------------

    public static interface Callback
    {
        public void call();
    }

    public class CallbackObserver implements Observer
    {
        // ------------------------------------------------------------------
        // Fields
        // ------------------------------------------------------------------

        private Observable observable;

        private Callback callback;

        // ------------------------------------------------------------------
        // Methods
        // ------------------------------------------------------------------

        public CallbackObserver(Callback callback)
        {
            this.callback = callback;
        }

        @Override
        public void update(Observable observable, Object data)
        {
            // The source and the data are ignored. java.util.Observable only calls update when
            // notifyObservers follows setChanged.
            callback.call();
        }

        public void bindObservable(Observable observable)
        {
            this.observable = observable;
            // Every existing observer is removed before this one is added, including observers
            // attached outside this registry, so those stop receiving updates.
            this.observable.deleteObservers();
            this.observable.addObserver(this);
        }

    }
}
