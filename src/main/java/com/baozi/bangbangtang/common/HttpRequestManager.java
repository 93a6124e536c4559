/*
 * Sends JSON POST requests and file downloads through one Volley request queue, held by a shared
 * instance that is built eagerly. postRequest turns each JSON reply into a BBTRespondData and lets
 * handleRespondError react to its error code with a toast or the login screen. It then picks the
 * success or the error callback. request skips that step and hands over the raw JSON. downloadFile
 * writes the fetched bytes to a path before it reports success, and both postRequest and
 * downloadFile reject an empty URL before anything is queued.
 */
package com.baozi.bangbangtang.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.common.http.BBTJsonRequest;
import com.baozi.bangbangtang.common.http.ByteArrayRequest;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.model.BBTRespondData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class HttpRequestManager {
    /**
     * Built when the class is first loaded, so AppContext.getInstance() must already return a
     * usable context by then.
     */
    private static HttpRequestManager instance = new HttpRequestManager(AppContext.getInstance());
    private RequestQueue requestQueue;

    /**
     * Each construction creates its own request queue; callers that share the queue go through
     * getInstance.
     */
    public HttpRequestManager(Context context){
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
    }

    public static HttpRequestManager getInstance(){
        return instance;
    }

    public void postRequest(final String url, JSONObject requestObject, final Response.Listener<? super BBTRespondData> listener, final Response.ErrorListener errorListener){
        // The url must not be null. An empty one calls errorListener at once, on the caller's
        // thread, with a bare VolleyError.
        if (url.length() <= 0) {
            errorListener.onErrorResponse(new VolleyError());
        }
        else{
            BBTJsonRequest request = new BBTJsonRequest(Request.Method.POST, url, requestObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    parseResponse(response);
                }
                public void parseResponse(JSONObject jsonObject){
                    try {
                        // Any exception in this block reaches errorListener through the catch: one
                        // from Gson, one from handleRespondError (errno "abc" makes
                        // Integer.parseInt throw) or one from listener.onResponse itself.
                        BBTRespondData respond = GsonHelper.fromJson(jsonObject.toString(), BBTRespondData.class);
                        handleRespondError(respond);
                        // A non-null errno counts as success even when it is an error code. Errno
                        // "204002" shows its toast and still reaches listener, so callers must
                        // check errno themselves.
                        if (respond != null && respond.errno != null) {
                            listener.onResponse(respond);
                        } else {
                            errorListener.onErrorResponse(new VolleyError());
                        }
                    }
                    catch (Exception exp){
                        Log.d("Gson","exception = " + exp.toString());
                        exp.printStackTrace();
                        errorListener.onErrorResponse(new VolleyError());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    errorListener.onErrorResponse(volleyError);
                }
            });
            requestQueue.add(request);
        }
    }

    /**
     * Same request as postRequest, but the listener gets the raw JSON body.
     */
    public void request(String url, JSONObject requestObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Unlike postRequest, there is no empty-URL check and handleRespondError never runs, so
        // error codes produce no toast or login screen.
        requestQueue.add(new BBTJsonRequest(Request.Method.POST, url, requestObject, listener, errorListener));
    }

    public void downloadFile(final String url, final String path,
                             final Response.Listener<byte[]> listener,
                             final Response.ErrorListener errorListener){
        if (url.length() <= 0){
            errorListener.onErrorResponse(new VolleyError());
        }
        else{
            ByteArrayRequest request = new ByteArrayRequest(Request.Method.GET, url, new Response.Listener<byte[]>(){
                @Override
                public void onResponse(final byte[] response) {
                    handleBytes(response);
                }
                public void handleBytes(byte[] bytes){
                    Log.d("Downloader", "Got Response  " + bytes.length);
                    OutputStream fos = null;
                    try {
                        // Any existing file at path is deleted first. The body is then written in
                        // full, and listener fires only after flush and close succeed.
                        final File files = new File(path);
                        //Delete old file if available..
                        if (files.exists())
                            files.delete();
                        fos = new FileOutputStream(files);
                        fos.write(bytes);
                        fos.flush();
                        fos.close();
                        Log.d("Downloader", "File Downloded   " + bytes.length);
                        Log.d("Downloader", "Sharing File  .. ");
                        listener.onResponse(bytes);
                    } catch (final Exception exp) {
                        exp.printStackTrace();
                        // A failed write is reported as a new VolleyError, so the original
                        // exception shows up only in the printed stack trace.
                        errorListener.onErrorResponse(new VolleyError());
                    } finally {
                        // Covers the case where write or flush throws before the close above;
                        // closing a FileOutputStream that is already closed has no effect.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError exp){
                    errorListener.onErrorResponse(exp);
                }
            }, null);
            requestQueue.add(request);
        }
    }

    /**
     * errno is parsed as an int and mapped as follows: 201 opens the login screen, 204002 toasts
     * errmsg, -1 and 204 stay silent, and any other non-zero code toasts errmsg when it is
     * present. For example, "0" falls into the default branch and shows nothing.
     */
    private void handleRespondError(BBTRespondData respondData){
        if (respondData != null && respondData.errno != null) {
            int errCode = Integer.parseInt(respondData.errno);
            switch (errCode){
                case 201:{
                    BBTLoginActivity.start((Activity) null);
                    break;
                }
                case 204002:{
                    Toast.makeText(AppContext.getInstance().getApplicationContext(),
                            respondData.errmsg,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case -1:
                case 204:{
                    break;
                }
                default:{
                    if (errCode != 0 && respondData.errmsg != null) {
                        Toast.makeText(AppContext.getInstance().getApplicationContext(),
                                respondData.errmsg,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }
}
