// Stand-in for com.androidnetworking.interfaces.JSONObjectRequestListener: receives a reply body parsed as JSON.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject response);

    void onError(ANError anError);
}
