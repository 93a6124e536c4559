/*
 * Feeds the suggestion list from a plain list of strings, one row per string, reusing row views
 * through a holder stored in each view's tag. setItems swaps the whole list and tells the ListView
 * to redraw.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

import java.util.List;

public class SearchSugAdapter extends BaseAdapter{

    
    private List<String> items;
    private LayoutInflater inflater;
    private Context     context;
    
    public SearchSugAdapter(Context context,List<String> items) {
        super();
        this.context=context;
        this.items = items;
        this.inflater= LayoutInflater.from(context);
    }
    public void setItems(List<String> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list counts as zero rows, so passing null to setItems empties the list.
        return null!=items?items.size():0;
    }

    @Override
    public Object getItem(int pos) {
        // With a null or empty list this returns null instead of indexing into it.
        return items!=null&&items.size()>0?items.get(pos):null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.item_search_sug, null);
            holder=new ViewHolder();
            holder.nameText=(TextView) contentView.findViewById(R.id.item_search_sug_name);
            contentView.setTag(holder);
        }else{
            holder = (ViewHolder) contentView.getTag();
        }
        // Clearing first matters for recycled rows: a row that showed "a" and now gets an empty or
        // null item shows nothing instead of "a".
        holder.nameText.setText("");
        String item=(String) getItem(position);
        if(!TextUtils.isEmpty(item)){
             holder.nameText.setText(item);
        }
        return contentView;
    }
    
    class ViewHolder{
        TextView nameText;
    }

}
