/*
 * Fetches selector groups from the server, either for a category or for a tag, and hands the
 * parsed result to a SelectorCallback. Both loaders build an optional single-key parameter map and
 * post it as JSON through the shared HttpRequestManager. They then run the same response logic: an
 * errno of "0" with data that parses into GetGroupSelector calls onSuccess. Any other reply, and
 * any network error, calls onFailure. Access goes through the shared instance created when the
 * class loads.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetGroupSelector;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupSelectorRepository {

    /**
     * Created once when the class loads, with AppContext's instance as its context.
     */
    private static GroupSelectorRepository instance = new GroupSelectorRepository(AppContext.getInstance());

    public static GroupSelectorRepository getInstance() {
        return instance;
    }

    private Context context;

    public GroupSelectorRepository(Context context) {
        this.context = context;
    }

    /**
     * A null or empty categoryId is left out of the map, so an empty JSON object is posted.
     */
    public void loadByCategory(String categoryId, final SelectorCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        if (categoryId != null && categoryId.length() > 0 ) {
            params.put("categoryId", categoryId);
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getCategoryItemSelectorUrl(), new JSONObject(params),
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (callback != null) {
                            // Only errno "0" counts as success, and the data payload is parsed
                            // only in that case. A null parse result is reported as failure, so
                            // onSuccess never receives null.
                            if (respondData.errno.equals("0")) {
                                GetGroupSelector getGroupSelector = GsonHelper.fromJson(respondData.data, GetGroupSelector.class);
                                if (getGroupSelector != null) {
                                    callback.onSuccess(getGroupSelector);
                                } else {
                                    callback.onFailure();
                                }
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and HTTP errors pass no detail to the caller; they end in the
                        // same onFailure as a server-side errno.
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
        );
    }

        /**
         * Same flow as loadByCategory, but against the tag endpoint, with the tag under the key
         * "tag". A null or empty tag posts an empty object.
         */
        public void loadByTag(String tag, final SelectorCallback callback) {

        HashMap<String, String> params = new HashMap<String, String>();
        if (tag != null && tag.length() > 0) {
            params.put("tag", tag);
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getTagItemSelectorUrl(), new JSONObject(params),
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (callback != null) {
                            if (respondData.errno.equals("0")) {
                                GetGroupSelector getGroupSelector = GsonHelper.fromJson(respondData.data, GetGroupSelector.class);
                                if (getGroupSelector != null) {
                                    callback.onSuccess(getGroupSelector);
                                } else {
                                    callback.onFailure();
                                }
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
        );
    }

    /**
     * When a callback is supplied, one of these two methods is called per response or error.
     * Failure carries no reason.
     */
    public interface SelectorCallback {
        void onSuccess(GetGroupSelector getGroupSelector);
        void onFailure();
    }

}
