/*
 * Renders one titled group of search terms as tappable chips inside a wrapping layout, and is used
 * both for the saved search history and for each server-sent recommendation group. The view
 * inflates its layout once in init. setData then fills the title and adds one SearchItemView per
 * term that has text. A tap on a chip hands that term's text to the registered
 * OnSearchItemListener, while the clear button only receives a listener from the caller, who
 * decides what clearing does.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.SearchRecItem;
import com.baozi.bangbangtang.model.SearchRecommend;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;

public class BBTSearchHistoryView extends LinearLayout{

    private BBTWrapLinearLayout historyLayout;
    private LinearLayout clearBtn;
    private Context     context;
    /**
     * Read when a chip is tapped, not when the chip is created, so setListener may be called
     * before or after setData.
     */
    private OnSearchItemListener listener;
    private TextView titleView;
    public BBTSearchHistoryView(Context context) {
        super(context);
        init(context);
    }
    public BBTSearchHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public BBTSearchHistoryView(Context context,
        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * All three constructors end here, so the child views exist whichever way the view is created,
     * from code or from XML.
     */
    private void init(Context context) {
         
        this.context = context;
        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.view_search_history, this);
        clearBtn=(LinearLayout) findViewById(R.id.bbt_search_history_clear_btn);
        historyLayout=(BBTWrapLinearLayout) findViewById(R.id.bbt_search_history_layout);
        titleView=(TextView) findViewById(R.id.bbt_search_history_title);
    }
    
    public void setData(final SearchRecommend data){
        
       if(data!=null){
           if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
            titleView.setVisibility(View.VISIBLE);
            // Only a title equal to this exact literal makes the clear button visible; any other
            // title leaves the button's visibility as it was.
            if (data.title.equals("历史记录")) {
                 clearBtn.setVisibility(View.VISIBLE);
            }
        }else{
            titleView.setText("");
            titleView.setVisibility(View.INVISIBLE);
        }
        if(data.recList!=null&&data.recList.size()>0){
            
            // Null entries and entries with empty text are skipped, so a list of three items where
            // one has blank text yields two chips.
            for(int i=0;i<data.recList.size();i++){
                final SearchRecItem item=data.recList.get(i);
                if(item!=null&&!TextUtils.isEmpty(item.text)){
                    SearchItemView itemView=new SearchItemView(context);
                    itemView.setData(item);
                    historyLayout.addView(itemView);
                    // The listener captures the final item, so each chip reports its own term even
                    // though all chips share one loop.
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            
                            if(listener!=null){
                                listener.onItemClick(item.text);
                            }
                        }
                    });
                }
            }
        }
       }
        
    }
    public void setClearBtnListener(View.OnClickListener listener){
        clearBtn.setOnClickListener(listener);
    }
    
    public interface OnSearchItemListener{
        public void onItemClick(String name);
    }
    public void setListener(OnSearchItemListener listener){
        this.listener=listener;
    }
}
