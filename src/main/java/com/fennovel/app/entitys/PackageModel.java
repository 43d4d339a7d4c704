package com.fennovel.app.entitys;

/**
 * The app API's reply: {code, msg, data, isNullRecord}. code 0 is success, any other is a
 * ret_code_N; isNullRecord marks an empty result (e.g. a page past the last record).
 */
public class PackageModel<T> {
    public int code;
    public String msg;
    public T data;
    public boolean isNullRecord;

    public T getData() {
        return data;
    }
}
