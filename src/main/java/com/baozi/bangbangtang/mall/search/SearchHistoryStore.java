/*
 * Keeps search history in shared preferences as one comma-terminated string, newest term first,
 * under a key of the same name as the preferences file. saveQuery moves a repeated term to the
 * front instead of storing it twice. loadHistory turns the first ten entries into a titled
 * SearchRecommend for BBTSearchHistoryView, and clearHistory stores an empty string.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.SearchRecItem;
import com.baozi.bangbangtang.model.SearchRecommend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHistoryStore {

    private final static String PREF_KEY = "search_history";
    
    
    public static void saveQuery(Context context, String query) {
        
        // Empty queries are ignored, so nothing is written.
        if (query.length() < 1) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

        String value = pref.getString(PREF_KEY, "");
        // An empty store splits into one empty string, so the first save of "q" writes "q,,".
        // split drops trailing empty strings, so loadHistory still reads only "q".
        String[] values = value.split(",");

        List<String> settings = new ArrayList<String>(Arrays.asList(values));

        if (settings.size() > 0) {
                for (int i = 0; i < settings.size(); i++) {
                        // Only the first equal entry is removed before the term goes to the front.
                        // Example: stored "a,b," and saving "b" gives "b,a,".
                        if (query.equals(settings.get(i))) {
                                settings.remove(i);
                                break;
                        }
                }
                settings.add(0, query);
        }

        StringBuilder newVal = null;
        int index = 0;
        if (settings.size() > 0) {
                newVal = new StringBuilder();
                while (index < settings.size()) {
                        newVal.append(settings.get(index) + ",");
                        index++;
                }
                pref.edit().putString(PREF_KEY,newVal.toString()).commit();
        } else {
                // Reached only when split yields no elements, as for a stored value of just ",".
                // The term then becomes the sole entry.
                pref.edit().putString(PREF_KEY, query + ",").commit();
        }
    }
    
    public  static SearchRecommend loadHistory(Context context) {
        SearchRecommend searchRecommend;
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY,
            Context.MODE_PRIVATE);

        String value = pref.getString(PREF_KEY, "");
        if(TextUtils.isEmpty(value)){
            return null;
        }else{
            String[] values = value.split(",");
            List<SearchRecItem> recItems=new ArrayList<SearchRecItem>();
            // A value made only of commas splits into an empty array and counts as no history.
            if(values.length<1){
                return null;
            }else{
                // Only the ten newest entries are returned; the stored string itself is not
                // shortened.
                if(values.length>10){
                    for(int i=0;i<10;i++){
                        SearchRecItem item=new SearchRecItem();
                        item.text=values[i];
                        recItems.add(item);
                    }
                }else{
                    for(int i=0;i<values.length;i++){
                        SearchRecItem item=new SearchRecItem();
                        item.text=values[i];
                        recItems.add(item);
                    }
                }
                searchRecommend=new SearchRecommend();
                searchRecommend.title=context.getString(R.string.text_search_history);
                searchRecommend.recList=recItems;
            }
        }
        return searchRecommend;
    }

    public static void clearHistory(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // An empty string reads the same as a missing key, since loadHistory's default is also
        // empty.
        pref.edit().putString(PREF_KEY, "").commit();
    }
}
