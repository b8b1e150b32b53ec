/*
 * A Volley request that hands the raw NetworkResponse, with its status, headers and bytes, to the
 * listener without parsing it.
 */
package com.velsatec.mars.sdk;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * 原样返回响应 (头和字节) 的请求, 用于图形验证码
 */
public class ResponseRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> mListener;

    public ResponseRequest(int method, String url, Response.Listener<NetworkResponse> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The cache entry is built from the response headers, so Volley caches this response only
        // as those headers allow.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // The listener set in the constructor is used as it stands, with no check for null.
        mListener.onResponse(response);
    }
}
