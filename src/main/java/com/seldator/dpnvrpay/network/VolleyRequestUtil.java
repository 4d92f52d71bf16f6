/*
 * Sends string GET and POST requests through one shared Volley queue, with results going to the
 * listeners that the caller's VolleyListenerInterface supplies. The static volleyQueue must be set
 * before either method is called. Each call first cancels queued requests that carry the same tag,
 * so only the newest request for a tag delivers a result.
 */
package com.seldator.dpnvrpay.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyRequestUtil {
    public static StringRequest stringRequest;
    public static RequestQueue volleyQueue;
    public static Context context;

    /**
     * get请求
     *
     * @param mUrl
     * @param mTag
     * @param volleyListenerInterface
     */
    public static void RequestGet(String mUrl, String mTag, VolleyListenerInterface volleyListenerInterface) {

        // Cancel before adding so that an older in-flight request with this tag cannot call the
        // listener after the new one.
        volleyQueue.cancelAll(mTag);

        stringRequest = new StringRequest(Request.Method.GET, mUrl,
                volleyListenerInterface.responseListener(), volleyListenerInterface.errorListener());

        stringRequest.setTag(mTag);
        // Sets a 2000 ms timeout with one retry; a multiplier of 1.0 keeps the retry at 2000 ms,
        // so the worst case is about 4 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000, 1, 1.0f));
        volleyQueue.add(stringRequest);
    }

    /**
     * post请求
     *
     * @param mUrl
     * @param mTag
     * @param params
     * @param volleyListenerInterface
     */
    public static void RequestPost(String mUrl, String mTag, final Map<String, String> params, VolleyListenerInterface volleyListenerInterface) {
        volleyQueue.cancelAll(mTag);
        // Unlike GET, this request keeps Volley's default retry policy.
        stringRequest = new StringRequest(Request.Method.POST, mUrl,
                volleyListenerInterface.responseListener(), volleyListenerInterface.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes the returned map into the POST body.
                return params;
            }
        };
        stringRequest.setTag(mTag);
        volleyQueue.add(stringRequest);

    }

}
