// Stand-in for xUtils 2 (com.lidroid.xutils.exception.HttpException): why a request failed, with
// the HTTP status (0 when no answer came).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
