/*
 * A Volley request that hands the raw response body to its listener as a byte array. It can post a
 * map of form parameters and keeps the last response headers in a public field. Caching is
 * switched off when the request is built.
 */
package com.baozi.bangbangtang.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

// 返回原始字节数据的网络请求
public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;
    public Map<String, String> responseHeaders;

    public ByteArrayRequest(int method, String url,Response.Listener<byte[]> listener, Response.ErrorListener errorListener,HashMap<String, String> params) {
        super(method, url, errorListener);
        this.setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map into the body for POST and PUT; null sends no parameters.
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }

    protected void deliverBytes(byte[] response) {
        // deliverResponse always routes through here, so a subclass can override this to change
        // what reaches the listener.
        listener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // This runs before delivery, so responseHeaders is already set when the listener is
        // called.
        responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
