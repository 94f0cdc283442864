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
     * post and registerBus both post the event, as postEvent does; callers use all three names.
     */
    public static void post(MdlEventBus bus){
        postEvent(bus);
    }

    public static void registerBus(MdlEventBus bus){
        postEvent(bus);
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
