/*
 * Builds GET requests against the API base address taken from resources and queues them on the
 * app's shared Volley queue. The body reaches an ApiCallback as UTF-8 text along with the response
 * headers. The class also reports whether a connected network exists.
 */
package com.bravano.vvportal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.bravano.vvportal.BaseApplication;
import com.publish.arcM5f4.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BookApi {
    public static String getBaseUrl() {
        return BaseApplication.instance.getString(R.string.api_base_url);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void getBookDetail(int id, Map<String, String> params, ApiCallback callback) {
        // Copies params so that adding the id leaves the caller's map unchanged; the id overrides
        // any id already given, and a null map becomes an empty one.
        Map<String, String> query = params == null ? new HashMap<>() : new HashMap<>(params);
        query.put("id", String.valueOf(id));
        get("book", query, null, callback);
    }

    /** GETs path under the API base with params as the query; the tag lets cancelRequests drop it. */
    public static void get(String path, Map<String, String> params, String tag, ApiCallback callback) {
        Uri.Builder builder = Uri.parse(getBaseUrl() + path).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        // parseNetworkResponse fills this map on Volley's network thread before the success
        // listener is delivered, so the headers are complete by the time onResponse reads them.
        final Map<String, String> headers = new HashMap<>();
        StringRequest request = new StringRequest(builder.build().toString(),
                response -> callback.onResponse(response, headers), callback::onError) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                headers.putAll(response.headers);
                // The body is always decoded as UTF-8, whatever charset the Content-Type header
                // names.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        // Responses are not cached by Volley, so every call goes to the network.
        request.setShouldCache(false);
        request.setTag(tag);
        BaseApplication.instance.requestQueue.add(request);
    }
}
