/*
 * Binds each LocationBean in the adapter's list to one text row that shows its region name.
 */
package com.tallevex.ui.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.http.bean.LocationBean;
import com.tallevex.ui.MyBaseAdapter;

/**
 * 地区列表适配器: one region name a row.
 **/
public class LocationAdapter extends MyBaseAdapter<LocationBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in; the root of item_location is
        // itself the TextView, so it is cast directly without a lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).regionName);
        return convertView;
    }
}
