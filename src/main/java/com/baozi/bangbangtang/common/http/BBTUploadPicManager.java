/*
 * Uploads pictures and videos through the Qiniu SDK. A caller first fetches an upload token for a
 * content type from the app server. It then passes that token to one of the upload methods, which
 * report through UploadCallback with the fkey from the reply, or the videoZoneId for video. The
 * token requests go through HttpRequestManager and answer null when the request fails or the reply
 * holds no usable uploadToken. Each upload builds a new UploadManager aimed at the current API
 * base URL, so a change of server takes effect on the next upload.
 */
package com.baozi.bangbangtang.common.http;

import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.JsonElement;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.NetReadyHandler;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTUploadPicManager {
	public enum BBTUploadType {
		BBTUploadTypeLook, BBTUploadTypeItem, BBTUploadTypeFace
	};
	
	public interface UploadCallback {
		/**
		 * success true comes with the fkey or video zone id; false always comes with null.
		 */
		void onResult(Boolean success, String fkey);
		void onProgress(String fkey, double percent);
	}
	public interface TokenCallback {
		void onToken(String token);
	}
	
    /**
     * Created when the class loads and shared through getInstance; the constructor is also public.
     */
    private static BBTUploadPicManager instance = new BBTUploadPicManager();
    private UploadManager uploadManager = null;

    public static BBTUploadPicManager getInstance() {
        return instance;
    }

    public BBTUploadPicManager() {
        // This default manager is replaced before any upload, since every upload method gets its
        // manager from uploadManager().
        this.uploadManager = new UploadManager();
    }

    /**
     * The upload manager for the next upload: uploads go to the upload service on the app's current
     * server (ApiUrls.getBaseUrl), and the SDK sends no upload logs of its own.
     */
    private UploadManager uploadManager() {
        URI base = URI.create(ApiUrls.getBaseUrl());
        com.qiniu.android.collect.Config.isUpload = false;
        // The base URL's raw authority, host plus any port, becomes the only upload host, e.g.
        // host h on port 8443 gives h:8443. HTTPS is used only for an https scheme, and the field
        // is replaced on each call.
        uploadManager = new UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[] {base.getRawAuthority()}))
                .useHttps("https".equals(base.getScheme())).build());
        return uploadManager;
    }

    public void fetchUploadToken(BBTUploadType type, final TokenCallback callback) {
    	// 请求上传token
    	String requestUrl = ApiUrls.getUploadTokenUrl();
    	String fuse = null;
    	// Each enum value maps to a fuse name sent as the body, e.g. BBTUploadTypeFace sends
    	// {"fuse":"face"}. type must not be null, since a switch on null throws
    	// NullPointerException.
    	switch (type) {
    	case BBTUploadTypeLook:
    		fuse = "look";
    		break;
    	case BBTUploadTypeItem:
    		fuse = "item";
    		break;
    	case BBTUploadTypeFace:
    		fuse = "face";
    		break;
    	}
    	JSONObject jsonObject = null;
    	try {
			jsonObject = new JSONObject();
	    	// If put fails, the object stays empty but non-null, so the request is still sent.
	    	if (fuse != null)  jsonObject.put("fuse", fuse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	HttpRequestManager.getInstance().postRequest(requestUrl, jsonObject, new Response.Listener<Object>() {
    		@Override
    		public void onResponse(Object response) {
    			// The listener is typed Object, so the reply is cast to BBTRespondData before its
    			// data element is read.
    			BBTRespondData respond = (BBTRespondData) response;
    			handleTokenResponse(respond);
    		}
    		
    		public void handleTokenResponse(BBTRespondData respond) {
    			if (respond.data != null) {
    				try {
        				if (respond.data.isJsonObject()) {
        					// A missing uploadToken makes get return null and getAsString throw;
        					// the catch turns that into onToken(null). The same happens for a
        					// token value that is not a plain string.
        					JsonElement token = respond.data.getAsJsonObject().get("uploadToken");
        					String str = token.getAsString();
        					callback.onToken(str);
        				} else {
        					callback.onToken(null);
        				}
    				} catch (Exception e) {
    					Log.e("volley", "exception = " + e.toString());
    					callback.onToken(null);
    				}
    			} else {
    				callback.onToken(null);
    			}
    		}
    	}, new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
            	// Transport and HTTP errors also end in onToken(null), so the caller gets null for
            	// both failed requests and bad replies.
            	Log.e("volley", "exception = " + error.toString());
            	callback.onToken(null);
            }  
        });
    }
    
    public void fetchLookUploadToken(BBTUploadType type, final TokenCallback callback) {
    	// 请求上传token
    	String requestUrl = ApiUrls.getVideoUploadTokenUrl();
    	String fuse = null;
    	// Only BBTUploadTypeLook sets a fuse here; any other type sends an empty JSON object to
    	// the video token URL.
    	switch (type) {
    	case BBTUploadTypeLook:
    		fuse = "look";
    		break;
		}
    	JSONObject jsonObject = null;
    	try {
			jsonObject = new JSONObject();
	    	if (fuse != null)  jsonObject.put("fuse", fuse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	HttpRequestManager.getInstance().postRequest(requestUrl, jsonObject, new Response.Listener<Object>() {
    		@Override
    		public void onResponse(Object response) {
    			BBTRespondData respond = (BBTRespondData) response;
    			handleTokenResponse(respond);
    		}
    		
    		public void handleTokenResponse(BBTRespondData respond) {
    			if (respond.data != null) {
    				try {
        				if (respond.data.isJsonObject()) {
        					JsonElement token = respond.data.getAsJsonObject().get("uploadToken");
        					String str = token.getAsString();
        					callback.onToken(str);
        				} else {
        					callback.onToken(null);
        				}
    				} catch (Exception e) {
    					Log.e("volley", "exception = " + e.toString());
    					callback.onToken(null);
    				}
    			} else {
    				callback.onToken(null);
    			}
    		}
    	}, new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
            	Log.e("volley", "exception = " + error.toString());
            	callback.onToken(null);
            }  
        });
    }
    

    /**
     * Uploads the file at the given path with the SDK's default options and no key chosen on the
     * client.
     */
    public void uploadFile(String file, String token, final UploadCallback callback) {
        String key = null;
        uploadManager().put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
            	 if (response != null){
	                try {
	                	// The upload reply must carry errno 0 and a data object. A missing field
	                	// throws JSONException and falls through to the failure result, so exactly
	                	// one onResult is delivered.
	                	int errno = response.getInt("errno");
	                	JSONObject data = response.getJSONObject("data");
	                	if (errno == 0 && data != null) {
	                		callback.onResult(true, data.getString("fkey"));
	                		return;
	                	}
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
            	 }
            	 callback.onResult(false, null);
            }
        }, null);
    }
    
    public void uploadBitmap(Bitmap bitmap, String token, final UploadCallback callback) {
        Log.d("ThreadStart", String.valueOf(System.currentTimeMillis()));
        // Compression runs on the calling thread before the upload starts, so a large bitmap
        // blocks whichever thread calls this.
        byte[] bytes=bitmapToPngBytes(bitmap);
        uploadBytes(bytes, token, callback);
    }
    
    public byte[] bitmapToPngBytes(Bitmap bitmap) {
        Log.d("Thread", "Bitmap2Bytes:" + Thread.currentThread().getName());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	// PNG is lossless, so the quality value of 100 has no effect.
        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    public void uploadBytes(byte[] bytes, String token, final UploadCallback callback) {

        Log.d("ThreadEnd", String.valueOf(System.currentTimeMillis()));


        String key = null;
        uploadManager().put(bytes, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
            	if (response != null){
	                try {
	                	int errno = response.getInt("errno");
	                	JSONObject data = response.getJSONObject("data");
	                	if (errno == 0 && data != null) {
	                		// Success returns data.fkey, the same contract as uploadFile.
	                		callback.onResult(true, data.getString("fkey"));
	                		return;
	                	}
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
            	}
            	callback.onResult(false, null);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
            }
        }, new UpCancellationSignal() {
            public boolean isCancelled() {
                return false;
            }
        }, new NetReadyHandler() {
            public void waitReady() {
            	// The result is reported once, from complete.
            }
        }));
    }
    /**
     * Same flow and options as uploadBytes, but a successful upload reports data.videoZoneId
     * instead of an fkey.
     */
    public void uploadVideo(byte[] bytes, String token, final UploadCallback callback) {
        String key = null;
        uploadManager().put(bytes, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
            	if (response != null){
	                try {
	                	int errno = response.getInt("errno");
	                	JSONObject data = response.getJSONObject("data");
	                	if (errno == 0 && data != null) {
	                		// A reply with errno 0 but no videoZoneId throws JSONException and is
	                		// reported as a failure.
	                		callback.onResult(true, data.getString("videoZoneId"));
	                		return;
	                	}
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
            	}
            	callback.onResult(false, null);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
            }
        }, new UpCancellationSignal() {
            public boolean isCancelled() {
                return false;
            }
        }, new NetReadyHandler() {
            public void waitReady() {
            	// The result is reported once, from complete.
            }
        }));
    }
    
}
