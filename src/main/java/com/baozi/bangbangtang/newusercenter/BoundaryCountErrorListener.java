package com.baozi.bangbangtang.newusercenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed message count request of BBTMessageActivity: the badges keep their counts.
 */
class BoundaryCountErrorListener implements Response.ErrorListener {
    private final BBTMessageActivity activity;

    BoundaryCountErrorListener(BBTMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.updateBadges();
    }
}
