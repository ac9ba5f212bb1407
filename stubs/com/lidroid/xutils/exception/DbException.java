// Replacement for xUtils 2 (com.lidroid.xutils, not served): failure of a DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
