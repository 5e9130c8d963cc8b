/*
 * Receives either a text response together with its response headers, or the error of the request.
 */
package com.bravano.vvportal.network;

import java.util.Map;

public interface ApiCallback {
    void onResponse(String response, Map<String, String> headers);

    void onError(Throwable error);
}
