/*
 * Keeps recent topic searches as one comma-joined string in a private preference file, newest
 * first. saveSearchTopic moves or inserts a topic at the front and rewrites the string.
 * getSearchTopics splits the string back and returns at most five entries, and clearSearchTopics
 * stores an empty string.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 话题历史记录
 */
public class SearchTopicHistory {
    private static final String SEARCH_TOPIC_PREF = "search_topic";

    public static void saveSearchTopic(Context context, String sTopic) {
        if(sTopic.length() < 1) return;
        SharedPreferences sp = context.getSharedPreferences(SEARCH_TOPIC_PREF, Context.MODE_PRIVATE);
        String sAll = sp.getString(SEARCH_TOPIC_PREF, "");
        String strTmp = sAll;
        // String.split drops trailing empty strings, so the trailing comma written below adds no
        // extra entry when read back.
        String strArray[] =  sAll.split(",");
        List<String> listTopics = new ArrayList<>(Arrays.asList(strArray));
        if(listTopics.size() > 0) {
            // Example: with a,b, stored, saving b gives the list [a, b], removes b, inserts it
            // first and writes b,a, back.
            for(int pos = 0; pos < listTopics.size(); pos++) {
                if (sTopic.equals(listTopics.get(pos))) {
                    listTopics.remove(pos);
                    break;
                }
            }
            listTopics.add(0, sTopic);
        }
        if(listTopics.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int pos = 0; pos < listTopics.size(); pos++) {
                builder.append(listTopics.get(pos) + ",");
            }
            strTmp = builder.toString();
            sp.edit().putString(SEARCH_TOPIC_PREF, strTmp).commit();
        } else {
            sp.edit().putString(SEARCH_TOPIC_PREF, sTopic + ",").commit();
        }
    }

    public static List<String> getSearchTopics(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SEARCH_TOPIC_PREF, Context.MODE_PRIVATE);
        String sAll = sp.getString(SEARCH_TOPIC_PREF, "");
        // Returns null, not an empty list, when nothing is stored or after clearSearchTopics.
        if(TextUtils.isEmpty(sAll)) {
            return null;
        }
        String[] allTopics = sAll.split(",");
        List<String> listTopics = new ArrayList<>();
        if(allTopics.length < 1) {
            return null;
        } else if(allTopics.length > 5) {
            for(int pos = 0; pos < 5; pos++) {
                listTopics.add(allTopics[pos]);
            }
        } else {
            for(int pos = 0; pos < allTopics.length; pos++) {
                listTopics.add(allTopics[pos]);
            }
        }
        return listTopics;
    }

    public static void clearSearchTopics(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SEARCH_TOPIC_PREF, Context.MODE_PRIVATE);
        sp.edit().putString(SEARCH_TOPIC_PREF, "").commit();
    }
}
