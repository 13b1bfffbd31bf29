/*
 * Renders each ExchangeBean as a row showing the bean's toString text and a status icon. It reuses
 * recycled row views through a ViewHolder stored in the view's tag.
 */
package com.tallevex.ui.mypage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.http.bean.ExchangeBean;
import com.tallevex.ui.MyBaseAdapter;

/**
 * 兑换记录适配器
 **/
public class ExchangeAdapter extends MyBaseAdapter<ExchangeBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView==null){
            // Inflating with the parent but without attaching lets the row layout params take
            // effect while the ListView adds the view itself.
            convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exchange,parent,false);
            vh=new ViewHolder();
            vh.content=(TextView) convertView.findViewById(R.id.exchange_content);
            vh.flag=(ImageView) convertView.findViewById(R.id.flag);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }

        ExchangeBean bean=getItem(position);
        vh.content.setText(bean.toString());
        // Status 1 shows icon_duihuan_weifahuo, and every other status shows icon_duihuan_yifahuo.
        if(bean.getStatusInt()==1){
            vh.flag.setImageResource(R.drawable.icon_duihuan_weifahuo);
        }else{
            vh.flag.setImageResource(R.drawable.icon_duihuan_yifahuo);
        }
        return convertView;
    }

    /**
     * Caches the two child views so that recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView content;
        ImageView flag;
    }
}
