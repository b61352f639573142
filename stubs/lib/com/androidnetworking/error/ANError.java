// Stand-in for com.androidnetworking.error.ANError: the error a request reports to its listener,
// naming the HTTP status and body when the server answered, or the cause when it could not be reached.
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(String detail, Throwable cause) {
        super(detail, cause);
    }

    /**
     * Unlike the library, the status and body are kept only in the message.
     */
    public ANError(int httpStatus, String body) {
        super("HTTP " + httpStatus + ": " + body);
    }
}
