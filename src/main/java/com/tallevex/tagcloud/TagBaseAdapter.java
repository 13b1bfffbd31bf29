package com.tallevex.tagcloud;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one property as tags, of which at most one is selected: red with white text,
 * the others grey. Nothing is selected until a tag is clicked.
 */
public class TagBaseAdapter extends BaseAdapter {

    private List<String> mDatas = new ArrayList<String>();

    /**
     * -1 while nothing is selected.
     */
    private int mSelected = -1;

    /**
     * Replaces the tags and clears the selection.
     */
    public void setDatas(List<String> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mSelected = -1;
        notifyDataSetChanged();
    }

    /**
     * The selected tag, or null while nothing is selected.
     */
    public String getSelectedData() {
        if (mSelected >= 0 && mSelected < mDatas.size()) {
            return mDatas.get(mSelected);
        }
        return null;
    }

    /**
     * Called by TagCloudLayout when a tag is clicked.
     */
    void setSelected(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public String getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag = (TextView) convertView;
        if (tag == null) {
            tag = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag, parent, false);
        }
        tag.setText(mDatas.get(position));
        if (position == mSelected) {
            tag.setBackgroundColor(parent.getResources().getColor(R.color.custom_red));
            tag.setTextColor(Color.WHITE);
        } else {
            tag.setBackgroundColor(0xFFEEEEEE);
            tag.setTextColor(0xFF333333);
        }
        return tag;
    }
}
