package com.milanix.android.asukaandroid.rxbus;

/** A coded RxBus event, posted with {@link RxBus#post(Object)}: a code and its payload. */
public class RxBusBaseMessage {
    private final int code;
    private final Object object;

    /**
     * object must be non-null when read through the coded flowable.
     */
    public RxBusBaseMessage(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }
}
