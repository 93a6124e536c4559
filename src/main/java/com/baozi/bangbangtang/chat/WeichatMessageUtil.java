/*
 * Reads and writes the JSON control data that customer-service chat messages carry in their
 * extension attributes. Readers fetch a named attribute as JSON, optionally step one level down,
 * and wrap the result through ControlFactory. They return null when the data is missing or is not
 * the expected control type. sendEnquiry turns a received inviteEnquiry into an enquiry reply,
 * attaches the control contents with attachControls and sends it. When sending ends, the reply is
 * removed from the local conversation.
 */
package com.baozi.bangbangtang.chat;

import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class WeichatMessageUtil {

    private final static String TAG = "MessageHelper";
    private final static boolean DEBUG = false;

    public static final String EXT_KEY = "ext";
    public static final String WEICHAT_KEY = "weichat";
    public static final String MSG_TYPE_KEY = "msgtype";

    static final String TRANSFER_KEY = "transfer";

    /**
     * Returns null for a null message or when the attribute is absent or not JSON, because the
     * HyphenateException is swallowed.
     */
    public static JSONObject getJsonAttribute(EMMessage message, String key) {
        JSONObject json = null;
        if (message != null) {
            try {
                json = message.getJSONObjectAttribute(key);
            } catch (HyphenateException e) {
            }
        }

        return json;
    }

    public static EnquiryContent getEnquiry(EMMessage message) {
        // getAll is true, so the whole weichat object is used and the grandSonKey argument is
        // ignored.
        JSONObject controlsJson = getJsonAttributeChild(message, WeichatMessageUtil.WEICHAT_KEY, null, true);
        EnquiryContent content = controlsJson == null? null : ControlFactory.createEnquiry(controlsJson);
        // The content is kept only if it is not empty and its ctrlType equals inviteEnquiry; any
        // other type yields null.
        content = (content != null && !content.isEmpty() && content.getCtrlType() != null && content.getCtrlType().equals("inviteEnquiry"))? content : null;
        return content;
    }

    public static RobotChoiceMessage getChoice(EMMessage message) {
        // Steps into msgtype.choice; a missing, JSON-null or non-object choice yields null.
        JSONObject controlsJson = getJsonAttributeChild(message, WeichatMessageUtil.MSG_TYPE_KEY, "choice", false);
        RobotChoiceMessage content = controlsJson == null? null : ControlFactory.createChoiceContent(controlsJson);
        // The choice counts as valid only when it has an items key or a list key.
        if (content == null || !(content.hasKey("items")||content.hasKey("list"))) {
            content = null;
        }
        return content;
    }

    /**
     * With getAll the attribute itself is returned. Otherwise the method returns the grandSonKey
     * child object, or null when that child is missing, JSON null or not an object.
     */
    private static JSONObject getJsonAttributeChild(final EMMessage message, final String childKey, final String grandSonKey, final boolean getAll) {
        JSONObject child = null;
        JSONObject object = getJsonAttribute(message, childKey);
        if (getAll) {
            child = object;
        } else if (object != null && !object.isNull(grandSonKey)) {
            try {
                child = object.getJSONObject(grandSonKey);
            } catch (JSONException e) {
            }
        }
        return child;
    }

    public static TransferInfo getTransferHint(EMMessage message) {
        // Example: weichat {ctrlType: TransferToKfHint, ctrlArgs: {...}} yields a TransferInfo
        // built from the ctrlArgs object. A missing or non-object ctrlArgs yields null.
        JSONObject object = getJsonAttribute(message, WeichatMessageUtil.WEICHAT_KEY);
        TransferInfo hintInfo = null;
        if (object != null) {
            String ctrlType = getStringField(object, CtrlTypeContent.CTRL_TYPE_KEY);
            if (ctrlType != null && ctrlType.equals("TransferToKfHint")) {
                JSONObject arg = getJsonObjectField(object, CtrlArgsContent.CTRL_ARGS_KEY);
                hintInfo = arg == null? null : ControlFactory.createTransferInfo(arg);
            }
        }

        return hintInfo;
    }

    /**
     * Returns null for a missing key, a JSON null or a value that is not an object, rather than
     * throwing.
     */
    private static JSONObject getJsonObjectField(JSONObject object, String key) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                return object.getJSONObject(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Returns null for a missing key or a JSON null, and also when getString throws.
     */
    private static String getStringField(JSONObject object, String key) {
        if (object.has(key) && !object.isNull(key)) {
            try {
                return object.getString(key);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Looks up the original message by id. When it holds no inviteEnquiry, the callback gets error
     * code 1 and nothing is sent.
     */
    public static void sendEnquiry(final String messageId, final String content, final String summary, final EMCallBack callback) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        EnquiryContent enquiry = getEnquiry(message);
        if (enquiry == null) {
            if (callback != null) {
                callback.onError(1, "control message is null");
            }
        } else {
            // Changes the enquiry parsed from the original message. Once its ctrlType becomes
            // enquiry, getEnquiry would no longer accept it as an invitation.
            enquiry.setDetail(content);
            enquiry.setSummary(summary);
            enquiry.setCtrlType("enquiry");
            // The reply's text is the detail content, and it is addressed to the original sender.
            final EMMessage reply = EMMessage.createTxtSendMessage(content, message.getFrom());
            WeichatMessageUtil.attachControls(enquiry, reply);
            reply.setMessageStatusCallback(new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The reply is removed from the local conversation on success and on error
                    // alike, and only then is the caller's callback notified.
                    EMClient.getInstance().chatManager().getConversation(reply.getTo()).removeMessage(reply.getMsgId());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(int code, String errMsg) {
                    EMClient.getInstance().chatManager().getConversation(reply.getTo()).removeMessage(reply.getMsgId());
                    if (callback != null) {
                        callback.onError(code, errMsg);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                }

            });
            EMClient.getInstance().chatManager().sendMessage(reply);
        }
    }

    /**
     * Synchronized on the class, so calls to it do not overlap. For each content it reads the
     * current attribute JSON or starts a new object, puts the text if set or else the JSON under
     * the content's key, and writes the attribute back. Because each pass re-reads the attribute,
     * contents sharing an attribute name are merged. Example: CtrlTypeContent("enquiry") and
     * CtrlArgsContent(args), both targeting weichat, give weichat {ctrlType: "enquiry", ctrlArgs:
     * {...}}.
     */
    public synchronized static void attachControls(final ControlMessage controlMessage, EMMessage message) {
        Collection<JsonContent> contents = controlMessage.getContents();
        if (contents != null && contents.size() > 0) {

            for (JsonContent controlContent : contents) {
                if (controlContent != null) {
                    JSONObject attribute = WeichatMessageUtil.getJsonAttribute(message, controlContent.getAttributeName());
                    // No attribute yet: start a fresh object, which later contents for the same
                    // name will read back and add to.
                    if (attribute == null) {
                        attribute = new JSONObject();
                    }

                    try {
                        if (controlContent.getText() == null) {
                            if (controlContent.getJsonKey() != null) {
                                attribute.put(controlContent.getJsonKey(), controlContent.getJson());
                            }
                        } else {
                            if (controlContent.getJsonKey() != null) {
                                attribute.put(controlContent.getJsonKey(), controlContent.getText());
                            }
                        }

                        // With a null attribute name the write is skipped, so the value put above
                        // is discarded.
                        if (controlContent.getAttributeName() != null) {
                            message.setAttribute(controlContent.getAttributeName(), attribute);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Message", e.getMessage());
                    }
                }
            }
        }
    }
}
