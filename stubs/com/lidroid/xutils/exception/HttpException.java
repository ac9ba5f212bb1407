// Replacement for xUtils 2 (com.lidroid.xutils, not served): failure of a request; code is the HTTP status, or 0 for an I/O error.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    /** The message becomes cause.toString(), e.g. "java.net.ConnectException: Connection refused". */
    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
