package com.fennovel.app.entitys;

/**
 * An event on EventBus. A server reply carries the flag C.message.getSuccessFlag(method) or
 * getFailureFlag(method), the "Class.method" that asked, and the parsed reply with its code.
 */
public class EventBusModel<T> {
    public int type;
    public String flag;
    public String caller;
    private int code;
    private PackageModel<T> data;

    public EventBusModel(int type) {
        this.type = type;
    }

    public EventBusModel(int type, String flag, String caller, int code, PackageModel<T> data) {
        this(type);
        this.flag = flag;
        this.caller = caller;
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public PackageModel<T> getData() {
        return data;
    }
}
