/*
 * Reads the service agent's nickname and avatar from a message's extension map, and sends text
 * messages whose extra attributes come from a JSON string. Both getters go through getAgentJson,
 * which parses the weichat entry and returns its agent object; any parse or lookup failure ends as
 * null.
 */
package com.baozi.bangbangtang.chat;

import com.baozi.bangbangtang.util.BBTUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KefuMessageHelper {
    private static final String WEICHAT_KEY = "weichat";
    private static final String AGENT_KEY = "agent";
    private static final String NICKNAME_KEY = "userNickname";
    private static final String AVATAR_KEY = "avatar";
    private static final String HTTP_PREFIX = "http:";

    public static String getNickname(Map<String, Object> extra){
        String result = null;
        try {
            JSONObject agentJson = getAgentJson(extra);
            if(agentJson != null) {
                // JSONObject.get throws when the key is missing; the catch below turns that into
                // null, as it also does for malformed JSON.
                Object tmp = agentJson.get(NICKNAME_KEY);
                if (tmp instanceof String) { //客服昵称
                    result = (String) tmp;
                }
            }
        } catch (Exception e){
            result = null;
        }
        return result;
    }

    public static String getAvatarUrl(Map<String, Object> extra){
        String result = null;
        try {
            JSONObject agentJson = getAgentJson(extra);
            if(agentJson != null) {
                Object tmp = agentJson.get(AVATAR_KEY);
                if (tmp instanceof String) { //客服头像是一段url，需要手动encode
                    // The result is the http: prefix followed by BBTUtil.percentEncode of the
                    // stored value; a value that is not a string gives null.
                    result = HTTP_PREFIX + BBTUtil.percentEncode((String) tmp);
                }
            }
        } catch (Exception e){
            result = null;
        }
        return result;
    }

    /**
     * 获取客服信息
     */
    private static JSONObject getAgentJson(Map<String, Object> extra) throws Exception{
        if (extra != null) {
            Object weichat = extra.get(WEICHAT_KEY);
            // The weichat entry must be a string holding JSON; a value of any other type returns
            // null without parsing.
            if (weichat instanceof String) {
                    JSONObject json = new JSONObject((String) weichat);
                    Object agent = json.get(AGENT_KEY);
                    if (agent instanceof JSONObject) {
                        return (JSONObject) agent;
                    }
            }
        }
        return null;
    }

    /**
     * 拼一条消息发出去
     */
    public static void sendTextMessage(String message, String jsonStr, String channelId) {
        // Addressed to channelId as a one-to-one chat.
        EMMessage easeMessage = EMMessage.createTxtSendMessage(message, channelId);
        easeMessage.setChatType(EMMessage.ChatType.Chat);
        // Each top-level key becomes a message attribute when its value is a JSON object, array or
        // string; numbers, booleans and null values are skipped. A string that does not parse as
        // JSON adds no attributes, and the message is still sent below.
        if (jsonStr != null && jsonStr.length() > 0) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                Iterator<String> itr = json.keys();
                while (itr.hasNext()) {
                    String attrName = itr.next();
                    Object value = json.get(attrName);
                    if (value instanceof JSONObject) {
                        easeMessage.setAttribute(attrName, (JSONObject) value);
                    } else if(value instanceof JSONArray) {
                        easeMessage.setAttribute(attrName, (JSONArray) value);
                    } else if(value instanceof String) {
                        easeMessage.setAttribute(attrName, (String) value);
                    }
                }
            } catch(Exception e) {
                // ignore
            }
        }
        EMClient.getInstance().chatManager().sendMessage(easeMessage);
    }
}
