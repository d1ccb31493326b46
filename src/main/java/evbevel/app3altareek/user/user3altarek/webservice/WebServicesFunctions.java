/*
 * Sends one JSON POST at a time through the shared queue of AppController. The request overrides
 * how network errors are handed on; the success and error callbacks are the ones the caller
 * supplies. printError is a separate static logging helper that error listeners can call.
 */
package evbevel.app3altareek.user.user3altarek.webservice;

import android.content.Context;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's JSON POST requests through the AppController queue. An HTTP error whose body is
 * JSON reaches the error listener as a ParseError carrying that response.
 */
public class WebServicesFunctions {

    private static final String TAG = WebServicesFunctions.class.getSimpleName();

    /**
     * Used only to reach the application context; its getApplicationContext() must return an
     * AppController, or the cast when queuing throws ClassCastException.
     */
    Context mContext;

    public WebServicesFunctions(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Asynchronous: the method returns as soon as the request is queued, and exactly one of
     * listener or errorListener is called later with the outcome.
     */
    public void sendPostJsonObjectRequestToWs(String url, JSONObject jsonObject,
                                              Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        // JsonObjectRequest sends jsonObject as the POST body and parses the success body into a
        // JSONObject for listener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, listener, errorListener) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Errors with no response, such as a timeout or no connection, carry a null
                // networkResponse and skip straight to being returned unchanged.
                if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        // The parsed object is thrown away; parsing serves only as a test. A body
                        // like {"message":"x"} passes, while an HTML page throws JSONException and
                        // falls through.
                        new JSONObject(new String(volleyError.networkResponse.data, "UTF-8"));
                        // ParseError keeps the whole NetworkResponse, so the error listener can
                        // still read its statusCode and data bytes.
                        return new ParseError(volleyError.networkResponse);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        // the body is not JSON: the error goes on unchanged
                    }
                }
                return volleyError;
            }
        };
        ((AppController) mContext.getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Logs the HTTP status only when a response exists, then always logs the error's text; a null
     * error logs "error: null" and no status line.
     */
    public static void printError(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            Log.e(TAG, "status code: " + error.networkResponse.statusCode);
        }
        Log.e(TAG, "error: " + error);
    }
}
