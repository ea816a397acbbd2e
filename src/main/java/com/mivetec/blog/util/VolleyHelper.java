/*
 * Sends every request through call. It shows a progress dialog when it can, builds a
 * JsonObjectRequest for the rewritten URL and adds it to the app's shared request queue. Both the
 * reply path and the error path close the dialog before they hand over to the callback. The login
 * variant differs only in that parseNetworkResponse also stores the cookie from the reply.
 */
package com.mivetec.blog.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POSTs a JSON body and hands the JSON reply to a VolleyCallback. The session cookie saved at
 * sign-up ("spcookie") goes with every call. When the system property api.base is set (e.g.
 * http://127.0.0.1:8080), it takes the place of each URL's scheme and host.
 */
public class VolleyHelper {
    private static final String COOKIE_KEY = "spcookie";
    private final Context context;
    /**
     * Only asks for a dialog; call shows one only for an Activity context.
     */
    private final boolean showProgress;

    public VolleyHelper(Context context) {
        this(context, true);
    }

    public VolleyHelper(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void CallApiPost(String url, JSONObject params, VolleyCallback callback) {
        call(url, params, callback, false);
    }

    /** As CallApiPost, and the cookie that the reply sets is saved as the session. */
    public void CallApiPostLogin(String url, JSONObject params, VolleyCallback callback) {
        call(url, params, callback, true);
    }

    private void call(String url, JSONObject params, final VolleyCallback callback, final boolean saveCookie) {
        // A ProgressDialog needs an activity window, so any other context gets no dialog even when
        // showProgress is true.
        final ProgressDialog dialog = showProgress && context instanceof Activity ? new ProgressDialog(context) : null;
        if (dialog != null) {
            dialog.setMessage("Please wait...");
            // Not cancelable, so Back cannot close it; it stays up until the reply or the error
            // arrives.
            dialog.setCancelable(false);
            dialog.show();
        }
        // The cookie is read and written through the application context, so saving it does not
        // depend on the activity that started the call.
        final Context app = context.getApplicationContext();
        JsonObjectRequest request = new JsonObjectRequest(apiUrl(url), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is dismissed first, so it is gone even if the callback
                        // throws.
                        dismiss(dialog);
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismiss(dialog);
                        callback.onError(errorText(error));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Read when the request is sent, so a cookie saved by an earlier login applies to
                // later calls. With no cookie saved, no Cookie header is added.
                String cookie = SharedPrefsUtil.getStringPreference(app, COOKIE_KEY);
                if (cookie != null) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                String cookie = response.headers == null ? null : response.headers.get("Set-Cookie");
                if (saveCookie && cookie != null) {
                    // Only the name=value part before the first ';' is kept, so "sid=abc; Path=/"
                    // is stored as "sid=abc".
                    SharedPrefsUtil.setStringPreference(app, COOKIE_KEY, cookie.split(";")[0]);
                }
                return super.parseNetworkResponse(response);
            }
        };
        // The timeout is 30 s and there are zero retries, so the POST goes out once and a timeout
        // is reported to onError rather than sending the call again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        AppController.getInstance().getRequestQueue().add(request);
    }

    static String apiUrl(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }

    private static String errorText(VolleyError error) {
        // Prefers the server's reply body, decoded as UTF-8, so onError gets the backend's own
        // error text. Otherwise it uses the message or toString, so the result is never null.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            return new String(error.networkResponse.data, StandardCharsets.UTF_8);
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * For each request, Volley calls exactly one of the two methods.
     */
    public interface VolleyCallback {
        void onSuccess(JSONObject result);

        void onError(String errorMsg);
    }
}
