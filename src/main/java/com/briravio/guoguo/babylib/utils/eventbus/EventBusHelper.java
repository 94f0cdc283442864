package com.briravio.guoguo.babylib.utils.eventbus;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps the default EventBus.
 */
public class EventBusHelper {

    private static EventBus getBus(){
        return EventBus.getDefault();
    }

    public static void postEvent(MdlEventBus bus){
        getBus().post(bus);
    }

    /**
     * register runs only when isRegistered(subscriber) is false.
     */
    public static void registerSafely(Object subscriber){
        if(!getBus().isRegistered(subscriber)){
            getBus().register(subscriber);
        }
    }

    /**
     * unregister runs only when isRegistered(subscriber) is true.
     */
    public static void unregisterSafely(Object subscriber){
        if(getBus().isRegistered(subscriber)){
            getBus().unregister(subscriber);
        }
    }
}
