/*
 * Shows notice messages, binding content only for messages whose msgType is 1001 and leaving every
 * other row blank. Each bind first resets the preview image, avatar and three text fields. It then
 * fills in whichever parts the message's sysNotice has: a preview picture, the sender's face and
 * nick, and the content with its formatted time. setMessages swaps the backing list without
 * notifying the list widget, so the caller refreshes it.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.RelativeTimeFormatter;
import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class NoticeMsgAdapter extends BaseAdapter {
    private List<MsgItem> messages;
    private LayoutInflater inflater;
    private DisplayImageOptions displayOptions;

    public NoticeMsgAdapter(Context context, List<MsgItem> msgData) {
        messages = msgData;
        inflater = LayoutInflater.from(context);
        displayOptions = BBTUtil.getMemoryAndDiskOptions();
    }

    public void setMessages(List<MsgItem> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return messages != null ? messages.size() : 0;
    }

    public MsgItem getMessage(int position) { return messages.get(position); }

    @Override
    public Object getItem(int position) { return getMessage(position); }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null only when there is no list; otherwise it becomes the inflated or reused row.
        View mView = null;
        if (messages == null) {
            return mView;
        } else {
            // Read before the view is prepared so the type check below can use it.
            final MsgItem msg = messages.get(position);
            NoticeMsgHolder holder;
            if (convertView == null) {
                holder = new NoticeMsgHolder();
                mView = inflater.inflate(R.layout.listitemview_noticemsg, null);
                holder.lookImageView = (RoundedImageView) mView.findViewById(R.id.bbt_noticemsglist_view_lookimg);
                holder.avatarView = (RoundedImageView) mView.findViewById(R.id.bbt_noticemsglist_user_image);
                holder.contentView = (TextView) mView.findViewById(R.id.bbt_noticemsglist_view_content);
                holder.timeView = (TextView) mView.findViewById(R.id.bbt_noticemsglist_view_time);
                holder.userNameView = (TextView) mView.findViewById(R.id.bbt_noticemsglist_user_name);
                mView.setTag(holder);
            } else {
                mView = convertView;
                holder = (NoticeMsgHolder) convertView.getTag();
            }
            // A reused view whose tag is null gives a null holder, and then the reset is skipped.
            if (holder != null) {
                // Hidden up front; it is shown again below only when a picture url exists.
                holder.lookImageView.setVisibility(View.INVISIBLE);
                // An empty url also cancels a load still pending for the earlier notice.
                ImageHelper.displayImage(null, holder.avatarView);
                holder.userNameView.setText("");
                holder.timeView.setText("");
                holder.contentView.setText("");
            }
            // Rows of any other type, or views without a holder tag, are returned blank without
            // binding content.
            if (holder == null || msg.msgType != 1001) {
                return mView;
            }
            // The preview needs sysNotice, its pic and picUrl all to be non-null.
            if (msg.sysNotice != null && msg.sysNotice.pic != null && msg.sysNotice.pic.picUrl != null) {
                ImageHelper.displayImage(msg.sysNotice.pic.picUrl, holder.lookImageView);
                holder.lookImageView.setVisibility(View.VISIBLE);
            }else {
                holder.lookImageView.setVisibility(View.INVISIBLE);
            }
            // The avatar and nick are each updated only when present. Otherwise the view stays
            // blank.
            if(msg.sysNotice != null && msg.sysNotice.user != null){
                if (msg.sysNotice.user.faceUrl != null) {
                    ImageHelper.displayImage(msg.sysNotice.user.faceUrl, holder.avatarView);
                }
                if (msg.sysNotice.user.nick != null) {
                    holder.userNameView.setText(msg.sysNotice.user.nick);
                }
            }
            // Time and content are set together and only when the notice has content, so a notice
            // without content keeps both blank even when msgTime is set.
            if (msg.sysNotice != null && msg.sysNotice.content != null) {
                holder.timeView.setText(RelativeTimeFormatter.format(msg.msgTime));
                holder.contentView.setText(msg.sysNotice.content);
            }
        }
        return mView;
    }

    public final class NoticeMsgHolder {
        public RoundedImageView avatarView;
        public TextView userNameView;
        public RoundedImageView lookImageView;
        public TextView timeView;
        public TextView contentView;
    }
}
