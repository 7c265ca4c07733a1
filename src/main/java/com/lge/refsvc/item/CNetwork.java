/*
 * Sends POST requests with a JSON body through the app-wide Volley queue and hands the reply to a
 * caller's listener as a JSONObject, a JSONArray or the raw body text. Each public get method
 * builds a JsonRequest through a matching private factory, may set its timeout and retry count,
 * then adds it to the queue. Every request built here asks getSVCHeaders for its headers. On each
 * reply, getCookie runs before parsing and stores any Set-Cookie value through SessionManager, so
 * that value is sent with the next request. The static initNetwork separately removes saved Wi-Fi
 * networks whose SSID contains either of two fixed markers.
 */
package com.lge.refsvc.item;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.lge.refsvc.app.AppController;
import com.lge.refsvc.app.SessionManager;
import com.lge.refsvc.debuger.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNetwork {

    /**
     * Runtime class name, so a subclass would log under its own name rather than this one.
     */
    final String                TAG = this.getClass().getName();
    public String               url = "";
    String                      res = "";

    /**
     * Walks the device's saved Wi-Fi configurations and removes each one whose SSID contains
     * either marker; the result is always false, whether or not anything was removed.
     */
    public static boolean       initNetwork(Context pContext)
    {
        try
        {
            // Taken from the application context, so the service object holds no reference to a
            // short-lived caller such as an Activity.
            WifiManager wManager = (WifiManager) pContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // If this returns null, the loop below throws, the catch logs it, nothing is removed
            // and false is still returned.
            List<WifiConfiguration> lWifiCofig = wManager.getConfiguredNetworks();
            for(WifiConfiguration config : lWifiCofig)
            {
                // Substring test, so the marker may sit anywhere in the SSID, not just at its
                // start.
                if( config.SSID.contains("LGE_MV")||config.SSID.contains("LGE-MV") )
                    wManager.removeNetwork(config.networkId);
            }
        }
        catch ( Exception e )
        {
            // A throw partway through stops the loop there; networks already removed stay removed.
            DebugLog.e(e);
        }

        return false;
    }

    /**
     * Builds a POST whose body is the JSON text of pOrgObject and whose reply is parsed into a
     * JSONObject; failures reach only the inline error listener, which logs them, so the caller's
     * listener gets no callback when the request fails.
     */
    private JsonRequest<JSONObject> create_json_object_request( String apiurl,
                                                                JSONObject pOrgObject,
                                                                Response.Listener listener)
    {
        return new JsonRequest<JSONObject>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        DebugLog.e("volley create_json_object_request : " + error.getMessage());
                        Log.e("json_object", "Error : " + error.toString());
                    }
                })
        {
            // JsonRequest sends the string given to its constructor as the body, so this empty map
            // adds no form fields; the same holds for every factory below.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            // Volley calls this on a network thread, and the value returned here is what the
            // listener later receives.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    // Runs before decoding so a Set-Cookie header is saved even when the body then
                    // turns out not to be valid JSON.
                    getCookie(response);

                    // Decodes with the charset named in the Content-Type header, or Volley's
                    // default when none is named.
                    String jsonString = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
                    DebugLog.e("volley Response : " + jsonString);
                    // The cache entry comes from the reply's caching headers; a body such as
                    // "[1,2]" fails here with JSONException because it is an array, not an object.
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
                catch ( JSONException je )
                {
                    return Response.error(new ParseError(je));
                }
                catch ( Exception e )
                {
                    return Response.error(new ParseError(e));
                }
            }

            // Headers are rebuilt on every send attempt, so each one carries the most recently
            // stored cookie.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }

    /**
     * Same shape as the object factory but the reply must be a JSON array; as there, failures are
     * only logged.
     */
    private JsonRequest<JSONArray> create_json_array_request( String apiurl,
                                                                JSONObject pOrgObject,
                                                                Response.Listener listener)
    {
        return new JsonRequest<JSONArray>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        DebugLog.e("volley create_json_object_request : " + error.getMessage());
                        Log.e("json_array", "Error : " + error.toString());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    DebugLog.e("volley Response : " + jsonString);
                    // An object body such as "{}" fails here with JSONException and becomes a
                    // ParseError.
                    return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
                catch ( JSONException je )
                {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }

        };

    }

    /**
     * Returns the decoded body text without JSON parsing, so no JSON error can arise while
     * parsing; the request body is still the JSON text of pOrgObject.
     */
    private JsonRequest<String> create_json_string_request( String apiurl,
                                                              JSONObject pOrgObject,
                                                              Response.Listener listener)
    {
        return new JsonRequest<String>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        DebugLog.e("volley create_json_object_request : " + error.getMessage());
                        Log.e("json_string", "Error : " + error.toString());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    DebugLog.e("volley Response : " + jsonString);
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }

    /**
     * No retry policy is set, so Volley's default timeout and retry count apply, and failures are
     * only logged by the factory's listener.
     */
    public void getObject(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<JSONObject> listener)
    {
        DebugLog.v("volley getObject : " + apiurl);
        DebugLog.v("volley getObject params : " + pOrgObject.toString());

        JsonRequest<JSONObject> pRequest = create_json_object_request(apiurl, pOrgObject, listener);
        // Every request goes to the app's one queue, so no call starts dispatcher threads of its
        // own.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Array-reply counterpart of the getObject above, with the same default retry policy and
     * log-only failure handling.
     */
    public void getObjectList(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<JSONArray> listener)
    {
        DebugLog.v("volley getObjectList : " + apiurl);
        DebugLog.v("volley getObjectList params : " + pOrgObject.toString());

        JsonRequest<JSONArray> pRequest = create_json_array_request(apiurl, pOrgObject, listener);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Text-reply counterpart of the getObject above; the listener receives the body string as
     * decoded.
     */
    public void getString(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<String> listener)
    {
        DebugLog.v("volley getString : " + apiurl);
        DebugLog.v("volley getString params : " + pOrgObject.toString());

        JsonRequest<String> pRequest = create_json_string_request(apiurl, pOrgObject, listener);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Wraps the header map in a JSONObject and looks up "Set-Cookie"; when present, the value is
     * stored through setCookie and also returned. Returns "" when the header is absent or reading
     * fails. Each parse method in this class calls it and discards the result.
     */
    public String getCookie(NetworkResponse response)
    {
        try
        {
            // JSONObject copies the map into its own, so the lookup compares keys exactly and a
            // header spelled in other letter case is not matched.
            JSONObject headers = new JSONObject(response.headers);
            if (headers.has("Set-Cookie"))
            {
                setCookie(headers.getString("Set-Cookie"));
                return headers.getString("Set-Cookie");
            }
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }

        return "";
    }

    /**
     * Each call builds a fresh SessionManager on the application context and overwrites the stored
     * cookie; a failure is logged rather than thrown, so a storage problem never fails the reply
     * being parsed.
     */
    public void setCookie(String newCookie)
    {
        try {
            new SessionManager(AppController.getInstance()).setAppCookie(newCookie);
        }
        catch (Exception e)
        {
            DebugLog.e(e);
        }
    }

    /**
     * Unlike the single-listener form, failures reach errlistener, and the request gets a fixed
     * timeout with no retry.
     */
    public void getObject(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<JSONObject> listener, Response.ErrorListener errlistener)
    {
        DebugLog.v("volley getObject : " + apiurl);
        DebugLog.v("volley getObject params : " + pOrgObject.toString());

        JsonRequest<JSONObject> pRequest = create_json_object_request2(apiurl, pOrgObject, listener, errlistener);
        // 30000 ms timeout and 0 retries: the request is tried once, and if no reply arrives
        // within 30 s the error listener receives a timeout; with no retry, the backoff multiplier
        // never lengthens the timeout.
        pRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Array-reply counterpart of the getObject above, with the same single 30 s attempt.
     */
    public void getArrObject(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<JSONArray> listener, Response.ErrorListener errlistener)
    {
        DebugLog.v("volley getArrObject : " + apiurl);
        DebugLog.v("volley getArrObject params : " + pOrgObject.toString());

        JsonRequest<JSONArray> pRequest = create_json_arr_object_request(apiurl, pOrgObject, listener, errlistener);
        pRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Passes the caller's error listener straight to Volley and does not log the reply body,
     * unlike the first three factories.
     */
    private JsonRequest<JSONObject> create_json_object_request2( String apiurl,
                                                                JSONObject pOrgObject,
                                                                Response.Listener listener,
                                                                Response.ErrorListener errResponse)
    {
        return new JsonRequest<JSONObject>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                errResponse)
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                try {
                    getCookie(response);

                    String jsonString = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch ( JSONException je ) {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }


    /**
     * Array-reply counterpart of create_json_object_request2, with the caller's error listener.
     */
    private JsonRequest<JSONArray> create_json_arr_object_request( String apiurl,
                                                                JSONObject pOrgObject,
                                                                Response.Listener listener,
                                                                Response.ErrorListener errResponse)
    {
        return new JsonRequest<JSONArray>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                errResponse)
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
                catch ( JSONException je )
                {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }

    /**
     * Sends a JSONArray as the body but expects a JSONObject reply; Java picks the
     * create_json_object_request2 overload by the static type of pOrgObject, here the JSONArray
     * one.
     */
    public void getObject2(final Context pContext, String apiurl, JSONArray pOrgObject, Response.Listener<JSONObject> listener, Response.ErrorListener errlistener)
    {
        JsonRequest<JSONObject> pRequest = create_json_object_request2(apiurl, pOrgObject, listener, errlistener);
        pRequest.setRetryPolicy(new DefaultRetryPolicy(30000
                , 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) );

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Overload taking a JSONArray body; the reply is parsed exactly as in the JSONObject-body
     * version.
     */
    private JsonRequest<JSONObject> create_json_object_request2( String apiurl,
                                                                 JSONArray pOrgObject,
                                                                 Response.Listener listener,
                                                                 Response.ErrorListener errResponse)
    {
        return new JsonRequest<JSONObject>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                errResponse)
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
                catch ( JSONException je )
                {
                    return Response.error(new ParseError(je));
                }
            }
        };
    }

    /**
     * No retry policy is set here, so unlike the other error-listener forms this one uses Volley's
     * default timeout and retry count.
     */
    public void getString(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<String> listener, Response.ErrorListener errResponse)
    {
        JsonRequest<String> pRequest = create_json_string_request2(apiurl, pOrgObject, listener, errResponse);
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    private JsonRequest<String> create_json_string_request2( String apiurl,
                                                                 JSONObject pOrgObject,
                                                                 Response.Listener listener,
                                                                 Response.ErrorListener errResponse)
    {
        return new JsonRequest<String>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                errResponse)
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }

    public void getObjectList(final Context pContext, String apiurl, JSONObject pOrgObject, Response.Listener<JSONArray> listener, Response.ErrorListener errResponse)
    {
        JsonRequest<JSONArray> pRequest = create_json_array_request2(apiurl, pOrgObject, listener, errResponse);
        // One attempt that fails with a timeout after 5000 ms (5 s) without a reply, shorter than
        // the 30 s used by getObject and getArrObject.
        pRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.add(pRequest);
    }

    /**
     * Array reply with the caller's error listener; used by the five-argument getObjectList.
     */
    private JsonRequest<JSONArray> create_json_array_request2( String apiurl,
                                                                 JSONObject pOrgObject,
                                                                 Response.Listener listener,
                                                                 Response.ErrorListener errResponse)
    {
        return new JsonRequest<JSONArray>( Request.Method.POST, apiurl, pOrgObject.toString(),  listener,
                errResponse)
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response)
            {
                try
                {
                    getCookie(response);

                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    return Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                }
                catch (UnsupportedEncodingException e)
                {
                    return Response.error(new ParseError(e));
                }
                catch ( JSONException je )
                {
                    return Response.error(new ParseError(je));
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return getSVCHeaders();
            }
        };
    }

    /**
     * Builds the headers for every request from this class: a fixed app-type value, the installed
     * versionName, and the stored cookie when it is non-empty. The entries are added in that order
     * inside one try, so if the version lookup throws, the map comes back with only the app-type
     * entry and no cookie.
     */
    public Map<String, String> getSVCHeaders()
    {
        Map<String, String> params = new HashMap<String, String>();

        try
        {
            params.put("x-svc-app-type", "AOS");

            // Read from the package manager for this app's own package on every call, so nothing
            // is cached between requests.
            String appVer = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0).versionName;

            params.put("x-svc-app-version", appVer);

            String appCookie = new SessionManager(AppController.getInstance()).getAppCookie();
            // A null or empty stored cookie adds no Cookie header, so a request sent before any
            // Set-Cookie has arrived goes without one.
            if( appCookie != null && !appCookie.equals("") )
                params.put("Cookie", appCookie);
        }
        catch ( Exception e )
        {
            DebugLog.e(e);
        }

        return params;
    }
}
