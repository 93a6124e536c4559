/*
 * Keeps incoming URI messages for later handling and recognises two scheme prefixes read from
 * string resources. isInvalidCall hands the target of either kind to VcRouter.routeUrl and reports
 * a failed route as invalid. offer and poll form a first-in, first-out queue capped at maxPending
 * entries, and the oldest entry is dropped on overflow.
 */
package com.baozi.bangbangtang.common;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.ArrayList;
import java.util.List;

public class OutsideCallQueue {
    private static OutsideCallQueue instance;
    public static synchronized OutsideCallQueue getInstance(){
        if (instance == null) {
            instance = new OutsideCallQueue();
        }
        return instance;
    }
    private OutsideCallQueue(){}
    private List<BBTOutsideCallMessage> pendingMessages = new ArrayList<>();
    /**
     * With a cap of 1, each offer replaces whatever was pending, so poll yields only the newest
     * message.
     */
    private int maxPending = 1;

    /**
     * Resolved when the singleton is first built, so AppContext must be ready before getInstance
     * is called.
     */
    private String outsideCallScheme = AppContext.getInstance().getString(R.string.scheme_bonbon_outside_call) + "://";

    private String openVcScheme = AppContext.getInstance().getString(R.string.scheme_bonbon_openvc) + "://";

    public boolean isOutsideCallUrl(BBTOutsideCallMessage message){
        // message must not be null here, whereas isInvalidCall returns false for a null message.
        return (message.uri != null && message.uri.startsWith(outsideCallScheme)) || (message.uri != null && message.uri.startsWith(openVcScheme));
    }
    public boolean isInvalidCall(BBTOutsideCallMessage message){
        boolean result = false;
        if (message != null) {
            if (message.uri != null && message.uri.startsWith(outsideCallScheme)) {
                String fullString = message.uri;
                if (fullString != null) {
                    int separatorIndex = fullString.indexOf("://");
                    if (separatorIndex != -1 && fullString.length() - 1 > separatorIndex + 3) {
                        String encodedUrl = fullString.substring(separatorIndex + 3);
                        String decodedUrl = BBTUtil.urlDecode(encodedUrl);
                        // Outside-call URIs carry a URL-encoded target after the scheme, which is
                        // decoded before routing; open-vc URIs are routed as given.
                        if (!VcRouter.routeUrl(decodedUrl, null)){
                            result = true;
                        }
                    }
                }
            }
            else if (message.uri != null && message.uri.startsWith(openVcScheme)){
                if (!VcRouter.routeUrl(message.uri, null)){
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when nothing is pending.
     */
    public BBTOutsideCallMessage poll(){
        BBTOutsideCallMessage message = null;
        if (pendingMessages.size() > 0){
            message = pendingMessages.get(0);
            pendingMessages.remove(0);
        }
        return message;
    }

    public void offer(BBTOutsideCallMessage message){
        pendingMessages.add(message);
        while(pendingMessages.size() > maxPending){
            pendingMessages.remove(0);
        }
    }

}
