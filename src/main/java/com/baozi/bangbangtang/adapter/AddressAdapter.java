/*
 * Feeds a list widget with address rows, inflating the item layout once per new view and caching
 * its text views in a holder stored as the view's tag. Each bind first restores the verification
 * label to the text, colors and background captured when its layout was inflated. It then restyles
 * the label only when the address's suggest value equals one of two string resources. The default
 * marker is hidden on reuse and shown again only for addresses flagged as default, so styling from
 * an earlier row does not carry over to a recycled one.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Address;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with its argument, so it can be null; getCount and getItem
     * both treat null like an empty list.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private Context context;
    private LayoutInflater inflater;

    public AddressAdapter(Context context, List<Address> addressList) {
        addresses = addressList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, otherwise the list's size.
        return addresses != null && addresses.size() > 0 ? addresses.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null, which getView skips when binding.
        return addresses != null && addresses.size() > 0 ? addresses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_address, null);
            holder = new AddressHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.bbt_address_name);
            holder.phoneView = (TextView) convertView.findViewById(R.id.bbt_address_phone);
            holder.messageView = (TextView) convertView.findViewById(R.id.bbt_address_message);
            holder.cardIdView = (TextView) convertView.findViewById(R.id.bbt_address_zhengjianhao);
            holder.defaultView = (TextView) convertView.findViewById(R.id.bbt_address_moren);
            holder.verifyView = (TextView) convertView.findViewById(R.id.bbt_address_zhengjian_yanzheng);
            // The label's text, colors and background from the layout are saved once per inflated
            // view, so every later bind can restore them before applying a suggest-specific style.
            holder.verifyText = holder.verifyView.getText();
            holder.verifyTextColors = holder.verifyView.getTextColors();
            holder.verifyBackground = holder.verifyView.getBackground();

            convertView.setTag(holder);
        }else {
            holder = (AddressHolder)convertView.getTag();
            // Hidden before binding on reuse; it is made visible again below only when the address
            // is default. A freshly inflated view keeps the visibility its layout gives it.
            holder.defaultView.setVisibility(View.GONE);
        }

        Address address = (Address) getItem(position);
        if (address != null) {
            holder.nameView.setText(address.name);
            holder.phoneView.setText(address.mobile);
            // The four parts are joined with no separator, and Java string concatenation appends a
            // null part as the text "null".
            holder.messageView.setText(address.province + address.city + address.district + address.location);
            holder.cardIdView.setText(address.cardId);
            // The saved look is restored first so a recycled view does not keep the error or ok
            // style of its previous address.
            holder.verifyView.setText(holder.verifyText);
            holder.verifyView.setTextColor(holder.verifyTextColors);
            holder.verifyView.setBackgroundDrawable(holder.verifyBackground);
            // A non-null suggest that matches neither resource string is still shown as the label
            // text, but with the saved default colors and background.
            if (address.suggest!= null ) {
                if (address.suggest.equals(context.getString(R.string.text_address_yanzheng_cancel))) {
                    holder.verifyView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_yanzheng_error));
                    holder.verifyView.setBackgroundResource(R.drawable.bbt_shape_text_yanzheng_error);
                } else if (address.suggest.equals(context.getString(R.string.text_address_yanzheng_ok))) {
                    holder.verifyView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_yanzheng_ok));
                    holder.verifyView.setBackgroundResource(R.drawable.bbt_shape_text_yanzheng_ok);
                }
                holder.verifyView.setText(address.suggest);
            }
            if (address.isDefault) {
                holder.defaultView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    class AddressHolder {
        TextView nameView;
        TextView phoneView;
        TextView messageView;
        TextView cardIdView;
        TextView defaultView;
        TextView verifyView;
        CharSequence verifyText;
        ColorStateList verifyTextColors;
        Drawable verifyBackground;
    }
}
