// Stand-in for xUtils' DbException: thrown by the DbUtils operations when SQLite or the mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
