package com.belremex.listner;

/**
 * Receives a web-service or HTTP reply: result is the reply text (or an error text), method the
 * tag the request was sent with (a Constants method tag).
 */
public interface ResponseListner {
    /**
     * Because method carries the tag the request was sent with, one listener can handle several
     * kinds of request.
     */
    void fetchResponse(String result, String method);
}
