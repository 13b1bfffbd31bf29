/*
 * Renders each promotion in a list as one full-width banner image, loaded from its list-image path
 * with a placeholder drawable, and reuses recycled rows.
 */
package com.tallevex.ui.shoppage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tallevex.R;
import com.tallevex.http.bean.ActiveBean;
import com.tallevex.ui.MyBaseAdapter;

import net.tsz.afinal.FinalBitmap;

public class ActiveAdapter extends MyBaseAdapter<ActiveBean> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv = null;
        if(convertView==null){
            convertView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active, parent, false);
            iv = (ImageView)convertView.findViewById(R.id.img);
            int w = parent.getResources().getDisplayMetrics().widthPixels;
            iv.getLayoutParams().width = w;
            // Sizing runs only when a row is inflated, and the height is the width divided by
            // 1.768 and truncated, so 1080 pixels give 610.
            iv.getLayoutParams().height = (int)(w/1.768f);
            // The tag keeps the ImageView, so recycled rows skip the lookup and keep the size set
            // above.
            convertView.setTag(iv);
        }else{
            iv = (ImageView)convertView.getTag();
        }

        ActiveBean entity = getItem(position);
        FinalBitmap.getInstance().display(iv, entity.listimgPath, null, R.drawable.banner_background, iv.getWidth(), iv.getHeight(), 0);
        return convertView;
    }
}
