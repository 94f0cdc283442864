package com.briravio.guoguo.babylib.utils.eventbus;

/**
 * Event posted on the EventBus. eventType says what happened; data carries the payload, whose
 * type depends on the event.
 */
public class MdlEventBus {

    public int eventType;

    public Object data;

    public MdlEventBus(int eventType) {
        this.eventType = eventType;
    }

    public MdlEventBus(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
