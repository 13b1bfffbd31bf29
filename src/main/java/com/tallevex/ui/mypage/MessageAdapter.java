/*
 * Binds each MessageBean to a row of two text views, the message content and its time string, and
 * reuses row views through a holder kept in the view's tag.
 */
package com.tallevex.ui.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.ui.MyBaseAdapter;

/**
 * 消息列表适配器: the message text and its send time.
 **/
public class MessageAdapter extends MyBaseAdapter<MessageBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new row looks up its two text views once and stores them as the tag; recycled rows
        // read them back, so findViewById runs only for freshly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            vh = new ViewHolder();
            vh.content = (TextView) convertView.findViewById(R.id.msg_content);
            vh.time = (TextView) convertView.findViewById(R.id.msg_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MessageBean bean = getItem(position);
        vh.content.setText(bean.content);
        vh.time.setText(bean.getTimeString());
        return convertView;
    }

    class ViewHolder {
        TextView content;
        TextView time;
    }
}
