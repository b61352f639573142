// Stand-in for com.androidnetworking.interfaces.StringRequestListener: receives a reply body as text.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
