/*
 * Persists the app's settings and small cached values in one private SharedPreferences file
 * reached through the lazily created singleton from getInstance. Generic save and load helpers for
 * booleans, ints and strings open the file from a Context and write with commit, and the named
 * getters and setters pass AppContext.getInstance() and a fixed key to them. Unset strings read as
 * null, ints as 0 and most booleans as false, while several flags default to true. Search history
 * is kept as one comma-joined string and video durations as one JSON object string.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsStore
{
    /**
     * Changing this file name or any key string below makes reads look at a new, empty entry, so
     * values already saved on devices under the old name are no longer found.
     */
    private static final String prefsName = "bbtsetting";

    private static final String userIdKey = "userid";
    private static final String accessTokenKey = "at";
    private static final String deviceTokenKey = "devicetoken";
    private static final String lastTimeUpdateUrlKey = "lasttimeupdateurl";
    private static final String syncFileValidKey = "issyncfilevalid";


    private static final String msgNumKey = "msgNum";
    private static final String lastCommentMsgIdKey = "lastCommentMsgId";
    private static final String lastNoticeMsgIdKey = "lastNoticeMsgId";
    private static final String lastLikeMsgIdKey = "lastLikeMsgId";

    private static final String noticeNumKey = "noticeNum";
    private static final String followMsgIdKey = "follow_msg_id";
    private static final String orderMsgIdKey = "order_msg_id";
    private static final String couponMsgIdKey = "coupon_msg_id";

    private static final String suggestListKey = "suggestList";
    private static final String suggestKey = "suggest";

    private static final String recommendStateKey = "recommend_state";
    private static final String boxStateKey = "box_state";
    private static final String historyKey = "ihistorys";
    private static final String showUpdateTimesKey = "showUpdateTimes";
    private static final String mainFirstEnterKey = "main_first_enter";
    private static final String otherFirstEnterKey = "other_first_enter";
    private static final String aliPayWayKey = "is_ali_pay_way";
    private static final String huanxinIdKey = "huanxin_id";
    private static final String huanxinPwdKey = "huanxin_pwd";
    private static final String huanxinUnreadMsgNumKey = "huanxin_unread_msg_num";

    private static final String openedCartKey = "openedCart";
    private static final String brandNewsIdKey = "brand_news_id";
    private static final String resumeUriKey = "resume_uri";
    private static final String runningInBackgroundKey = "is_running_backGround";
    private static final String virginSellItemStarTipKey = "virgin_sellitem_star_tip";
    private static final String forcedLoginKey = "forcedLogin";
    private static final String managerIdKey = "manager_id";
    private static final String courseAdjustFirstKey = "is_course_adjust_first";
    private static final String firstCreateFlagsKey = "is_first_create_flags";

    private static final String firstCreateFlagsEndKey = "is_first_create_flags_end";

    private static final String dataTaskNameListKey = "data_task_name_list";

    private static final String videoDurationDictKey = "video_duration_dict";

    private static final String disableReviewLookKey = "disable_reviewlook";
    private static final String disableReviewLookUriKey = "disable_reviewlook_uri";

    /**
     * The object holds no other state; every value lives in the preferences file.
     */
    private static SettingsStore instance;

    /**
     * synchronized so two threads racing on the first call cannot each create their own instance.
     */
    public static synchronized SettingsStore getInstance()
    {
        if( instance == null )
        {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * Looks the file up on every call instead of caching it; every named getter and setter below
     * passes AppContext.getInstance() as the Context.
     */
    public SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * commit writes to storage before returning, so the value is persisted by the time this method
     * ends.
     */
    private void saveBoolean(Context context, String key, boolean value)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns false both when the key was never written and when no preferences object is
     * obtained.
     */
    private boolean loadBoolean(Context context, String key)
    {
        boolean value = false;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
            value = sharedPreferences.getBoolean(key, value);

        return value;
    }

    /**
     * Used for flags whose unset state must read as defaultValue instead of false; several flags
     * below pass true.
     */
    private boolean loadBooleanOrDefault(Context context, String key, boolean defaultValue)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(key,defaultValue);

        return defaultValue;
    }

    /**
     * Public so callers can store under their own keys; those keys share this file with the named
     * settings, so they must not match any key constant above.
     */
    public void saveString(Context context, String key, String value)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            editor.commit();
        }

    }

    /**
     * Returns null when the key is absent.
     */
    public String loadString(Context context, String key)
    {
        String value = null;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
            value = sharedPreferences.getString(key, null);
        return value;
    }

    /**
     * getUserId, like the other string getters, returns null until a value has been saved.
     */
    public void setUserId(String value)
    {
        saveString(AppContext.getInstance(), userIdKey, value);
    }

    public String getUserId()
    {
        return loadString(AppContext.getInstance(), userIdKey);
    }

    /**
     * The key is showUpdateTimesKey with DeviceInfo.getVersionName() appended, so each version
     * name keeps its own counter; once the version name changes, getShowUpdateTimes reads a new
     * key and returns 0 until set again.
     */
    public void setShowUpdateTimes(int times)
    {
        saveInt(AppContext.getInstance(),
                showUpdateTimesKey + DeviceInfo.getVersionName(), times);
    }

    public int getShowUpdateTimes()
    {
        return loadInt(AppContext.getInstance(), showUpdateTimesKey
                + DeviceInfo.getVersionName());
    }

    public void saveInt(Context context, String key, int value)
    {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * 0 doubles as the unset value, so a stored 0 and a missing key read the same.
     */
    public int loadInt(Context context, String key)
    {
        int value = 0;
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null)
            value = sharedPreferences.getInt(key, 0);
        return value;
    }

    public void setAccessToken(String value)
    {
        saveString(AppContext.getInstance(), accessTokenKey, value);
    }

    public String getAccessToken()
    {
        return loadString(AppContext.getInstance(), accessTokenKey);
    }

    public void setDeviceToken(String value)
    {
        saveString(AppContext.getInstance(), deviceTokenKey, value);
    }

    public String getDeviceToken()
    {
        return loadString(AppContext.getInstance(), deviceTokenKey);
    }

    public void setLastTimeUpdateUrl(String value)
    {
        saveString(AppContext.getInstance(), lastTimeUpdateUrlKey, value);
    }

    public String getLastTimeUpdateUrl()
    {
        return loadString(AppContext.getInstance(), lastTimeUpdateUrlKey);
    }


    public void setSyncFileValid(boolean isSyncable)
    {
        saveBoolean(AppContext.getInstance(), syncFileValidKey, isSyncable);
    }

    /**
     * Unlike loadBoolean this defaults to true, so before setSyncFileValid is first called the
     * sync file counts as valid.
     */
    public boolean isSyncFileValid()
    {
        boolean result = true;
        SharedPreferences sharedPreferences = getPreferences(AppContext.getInstance());
        if (sharedPreferences != null)
            result = sharedPreferences.getBoolean(syncFileValidKey, result);
        return result;
    }


    /**
     * The message and notice counters read 0 until first saved.
     */
    public void setMsgNum(int value)
    {
        saveInt(AppContext.getInstance(), msgNumKey, value);
    }

    public int getMsgNum()
    {
        return loadInt(AppContext.getInstance(), msgNumKey);
    }

    public void setNoticeNum(int value)
    {
        saveInt(AppContext.getInstance(), noticeNumKey, value);
    }

    public int getNoticeNum()
    {
        return loadInt(AppContext.getInstance(), noticeNumKey);
    }

    /**
     * Each message-id marker is a string under its own key and reads as null until first saved.
     */
    public void setLastCommentMsgId(String value)
    {
        saveString(AppContext.getInstance(), lastCommentMsgIdKey, value);
    }

    public String getLastCommentMsgId()
    {
        return loadString(AppContext.getInstance(), lastCommentMsgIdKey);
    }

    public void setLastNoticeMsgId(String value)
    {
        saveString(AppContext.getInstance(), lastNoticeMsgIdKey, value);
    }

    public String getLastNoticeMsgId()
    {
        return loadString(AppContext.getInstance(), lastNoticeMsgIdKey);
    }

    public void setLastLikeMsgId(String value)
    {
        saveString(AppContext.getInstance(), lastLikeMsgIdKey, value);
    }

    public String getLastLikeMsgId()
    {
        return loadString(AppContext.getInstance(), lastLikeMsgIdKey);
    }

    public void setFollowMsgId(String value)
    {
        saveString(AppContext.getInstance(), followMsgIdKey, value);
    }

    public String getFollowMsgId()
    {
        return loadString(AppContext.getInstance(), followMsgIdKey);
    }

    public void setOrderMsgId(String value)
    {
        saveString(AppContext.getInstance(), orderMsgIdKey, value);
    }

    public String getOrderMsgId()
    {
        return loadString(AppContext.getInstance(), orderMsgIdKey);
    }

    public void setCouponMsgId(String value)
    {
        saveString(AppContext.getInstance(), couponMsgIdKey, value);
    }

    public String getCouponMsgId()
    {
        return loadString(AppContext.getInstance(), couponMsgIdKey);
    }

    /**
     * Appends history plus a comma to the stored string, skipping the write when history plus a
     * comma already occurs in it. Example: with "a,b," stored, adding "c" stores "a,b,c," while
     * adding "b" changes nothing. Entries keep insertion order, oldest first, and nothing caps the
     * length.
     */
    public void addHistory(String history)
    {
        SharedPreferences sharedPreferences = getPreferences(AppContext
                .getInstance());
        // An absent key reads as an empty string, so the first add of "x" stores "x,".
        String res = sharedPreferences.getString(historyKey, "");
        StringBuilder stringBuilder = new StringBuilder(res).append(history
                + ",");
        if (!res.contains(history + ","))
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(historyKey, stringBuilder.toString());
            editor.commit();
        }
    }

    /**
     * Splits the stored string on commas; String.split drops the trailing empty piece, so "a,b,"
     * yields two Brand objects named "a" and "b", each with only name set. Returns null, not an
     * empty list, when nothing has been stored.
     */
    public List<Brand> getHistoryList()
    {
        SharedPreferences sharedPreferences = getPreferences(AppContext
                .getInstance());
        String res = sharedPreferences.getString(historyKey, "");
        String[] elements = res.split(",");
        List<Brand> historys = new ArrayList<Brand>();
        if (!TextUtils.isEmpty(res))
        {
            for (int i = 0; i < elements.length; i++)
            {
                Brand bran = new Brand();
                bran.name = elements[i];
                historys.add(bran);
            }
        }
        else
        {
            historys = null;
        }

        return historys;
    }

    /**
     * The recommend, box, first-enter, pay-way, opened-cart and background flags read as false
     * until set, through loadBoolean.
     */
    public void setRecommendState(boolean value)
    {
        saveBoolean(AppContext.getInstance(), recommendStateKey, value);
    }

    public boolean isRecommendState()
    {
        return loadBoolean(AppContext.getInstance(), recommendStateKey);
    }

    public void setBoxState(boolean value)
    {
        saveBoolean(AppContext.getInstance(), boxStateKey, value);
    }

    public boolean isBoxState()
    {
        return loadBoolean(AppContext.getInstance(), boxStateKey);
    }

    public void setMainFirstEnter(boolean value)
    {
        saveBoolean(AppContext.getInstance(), mainFirstEnterKey, value);
    }

    public boolean isMainFirstEnter()
    {
        return loadBoolean(AppContext.getInstance(), mainFirstEnterKey);
    }

    public void setOtherFirstEnter(boolean value)
    {
        saveBoolean(AppContext.getInstance(), otherFirstEnterKey, value);
    }

    public boolean isOtherFirstEnter()
    {
        return loadBoolean(AppContext.getInstance(), otherFirstEnterKey);
    }

    public void setAliPayWay(boolean value)
    {
        saveBoolean(AppContext.getInstance(), aliPayWayKey, value);
    }

    public boolean isAliPayWay()
    {
        return loadBoolean(AppContext.getInstance(), aliPayWayKey);
    }

    public void setHuanxinId(String huanxinId)
    {
        saveString(AppContext.getInstance(),huanxinIdKey,huanxinId);
    }

    public String getHuanxinId()
    {
        return loadString(AppContext.getInstance(), huanxinIdKey);
    }

    public void setHuanxinPwd(String huanxinPwd)
    {
        saveString(AppContext.getInstance(),huanxinPwdKey,huanxinPwd);
    }

    public String getHuanxinPwd()
    {
        return loadString(AppContext.getInstance(), huanxinPwdKey);
    }

    /**
     * The unread count reads 0 until first saved.
     */
    public void setHuanxinUnreadMsgNum(int unReadNum)
    {
        saveInt(AppContext.getInstance(),huanxinUnreadMsgNumKey,unReadNum);
    }

    public int getHuanxinUnreadMsgNum()
    {
        return loadInt(AppContext.getInstance(),huanxinUnreadMsgNumKey);
    }

    public void setOpenedCart(boolean value)
    {
        saveBoolean(AppContext.getInstance(),openedCartKey,value);
    }

    public boolean isOpenedCart()
    {
        return loadBoolean(AppContext.getInstance(),openedCartKey);
    }

    public void setBrandNewsId(String id)
    {
        saveString(AppContext.getInstance(), brandNewsIdKey, id);
    }

    public String getBrandNewsId()
    {
        return loadString(AppContext.getInstance(), brandNewsIdKey);
    }

    public void setResumeUri(String resumeUri)
    {
        saveString(AppContext.getInstance(), resumeUriKey, resumeUri);
    }

    public String getResumeUri()
    {
        return loadString(AppContext.getInstance(), resumeUriKey);
    }

    public void setRunningInBackground(boolean value)
    {
        saveBoolean(AppContext.getInstance(),runningInBackgroundKey,value);
    }

    public boolean isRunningInBackground()
    {
        return loadBoolean(AppContext.getInstance(),runningInBackgroundKey);

    }

    public void setVirginSellItemStarTip(boolean value)
    {
        saveBoolean(AppContext.getInstance(),virginSellItemStarTipKey,value);
    }

    /**
     * Reads true until setVirginSellItemStarTip stores a value.
     */
    public boolean isVirginSellItemStarTip()
    {
        return loadBooleanOrDefault(AppContext.getInstance(), virginSellItemStarTipKey, true);
    }


    /**
     * Same write as saveBoolean, written out inline.
     */
    public void setForcedLogin(boolean value)
    {
        SharedPreferences sharedPreferences = getPreferences(AppContext
                .getInstance());
        if(sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(forcedLoginKey, value);
            editor.commit();
        }
    }

    /**
     * Defaults to true, also when no preferences object is obtained, so forced login is on until
     * set false.
     */
    public boolean isForcedLogin()
    {
        SharedPreferences sharedPreferences= getPreferences(AppContext.getInstance());
        if(sharedPreferences != null)
            return sharedPreferences.getBoolean(forcedLoginKey,true);

        return true;
    }

    public void setManagerId(String id)
    {
        saveString(AppContext.getInstance(),managerIdKey,id);
    }

    public String getManagerId()
    {
        return loadString(AppContext.getInstance(),managerIdKey);
    }

    public void setCourseAdjustFirst(boolean value)
    {
        saveBoolean(AppContext.getInstance(),courseAdjustFirstKey,value);
    }

    /**
     * This flag and the two first-create flags below default to true through loadBooleanOrDefault,
     * so each stays true until explicitly set false.
     */
    public boolean isCourseAdjustFirst()
    {
        return loadBooleanOrDefault(AppContext.getInstance(),courseAdjustFirstKey,true);
    }

    public void setFirstCreateFlags(boolean value)
    {
        saveBoolean(AppContext.getInstance(),firstCreateFlagsKey,value);
    }

    public boolean isFirstCreateFlags()
    {
       return loadBooleanOrDefault(AppContext.getInstance(),firstCreateFlagsKey,true);
    }

    public void setFirstCreateFlagsEnd(boolean value)
    {
        saveBoolean(AppContext.getInstance(),firstCreateFlagsEndKey,value);
    }

    public boolean isFirstCreateFlagsEnd()
    {
        return loadBooleanOrDefault(AppContext.getInstance(),firstCreateFlagsEndKey,true);
    }

    /**
     * Reads true until setDisableReviewLook stores a value.
     */
    public boolean isDisableReviewLook()
    {
        return loadBooleanOrDefault(AppContext.getInstance(), disableReviewLookKey, true);
    }

    public void setDisableReviewLook(boolean value)
    {
        saveBoolean(AppContext.getInstance(), disableReviewLookKey, value);
    }

    public String getDisableReviewLookUri()
    {
        return loadString(AppContext.getInstance(), disableReviewLookUriKey);
    }

    public void setDisableReviewLookUri(String value)
    {
        saveString(AppContext.getInstance(), disableReviewLookUriKey, value);
    }

    /**
     * Stored and returned as an unparsed string; no format is checked here.
     */
    public void setDataTaskNameList(String jsonMap)
    {
        saveString(AppContext.getInstance(),dataTaskNameListKey,jsonMap);
    }

    public String getDataTaskNameList()
    {
        return loadString(AppContext.getInstance(),dataTaskNameListKey);

    }

    /**
     * Read-modify-write of one JSON object string: load it, or start from "{}" when absent, parse
     * it with JsonHelper.parseToStringMap, put duration under BBTUtil.md5 of the argument,
     * serialize the whole map with GsonHelper and save it. Nothing happens for a null or empty
     * argument, and the save is skipped when parsing returns null or serializing yields null or an
     * empty string.
     */
    public void saveVideoDuration(String md5,String duration)
    {
        if(md5 != null && md5.length() != 0)
        {
            String json = loadString(AppContext.getInstance(), videoDurationDictKey);
            if(json == null)
                json = "{}";

            Map dict = JsonHelper.parseToStringMap(json);
            if(dict != null)
            {
                // The entry key is BBTUtil.md5 applied to the argument, not the argument itself,
                // so reads must go through getVideoDuration, which makes the same call.
                dict.put(BBTUtil.md5(md5), duration);
                String newJson = GsonHelper.toJson(dict, Map.class);
                if(newJson != null && newJson.length()>0)
                {
                    saveString(AppContext.getInstance(), videoDurationDictKey, newJson);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty argument, when the stored dictionary parses to null, or
     * when no entry exists under BBTUtil.md5 of the argument.
     */
    public String getVideoDuration(String md5)
    {
        String value = null;

        if(md5 != null && md5.length() != 0)
        {
            String json = loadString(AppContext.getInstance(), videoDurationDictKey);
            if(json == null)
                json = "{}";

            Map dict = JsonHelper.parseToStringMap(json);
            if(dict != null)
            {
                value = (String)dict.get(BBTUtil.md5(md5));
            }
        }

        return value;
    }
}
