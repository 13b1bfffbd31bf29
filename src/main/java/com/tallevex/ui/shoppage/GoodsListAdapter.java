/*
 * Binds ProductBean items to list rows for the shop list. Each row shows a cover image loaded
 * through FinalBitmap, the name, a struck-through old price, the current price with its score, and
 * a badge shown only when isMS is set. Views are reused through a ViewHolder stored in each row's
 * tag.
 */
package com.tallevex.ui.shoppage;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.http.bean.ProductBean;
import com.tallevex.ui.MyBaseAdapter;

import net.tsz.afinal.FinalBitmap;

public class GoodsListAdapter extends MyBaseAdapter<ProductBean> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A fresh row is inflated and its child views are cached once in the holder. A recycled
		// row reuses its holder, so every field below is set again on each call to replace the
		// previous item's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_list_item_layout, null);
			vh = new ViewHolder();
			vh.cover = (ImageView) convertView.findViewById(R.id.cover);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.price = (TextView) convertView.findViewById(R.id.price);
			vh.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
			// Set only when the row is created; the flag stays on the TextView while the row is
			// recycled.
			vh.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			vh.qiang = (ImageView) convertView.findViewById(R.id.qiang);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ProductBean bean = getItem(position);
		FinalBitmap.getInstance().display(vh.cover, bean.productListPicUrl);
		vh.name.setText(bean.name);
		vh.oldPrice.setText(parent.getResources().getString(R.string.old_price, bean.oldprice));
		vh.price.setText(parent.getResources().getString(R.string.price, bean.price, bean.score));
		// The badge has to be hidden explicitly for other items, because a recycled row may still
		// show it. Stock above 0 shows the qiang drawable, and 0 or less shows icon_non.
		if (bean.isMS) {
			vh.qiang.setVisibility(View.VISIBLE);
			if (bean.inventoryNum > 0) {
				vh.qiang.setImageResource(R.drawable.qiang);
			} else {
				vh.qiang.setImageResource(R.drawable.icon_non);
			}
		} else {
			vh.qiang.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds one row's child views so that recycling does not repeat the findViewById lookups.
	 */
	class ViewHolder {
		ImageView cover;
		TextView name;
		TextView price;
		TextView oldPrice;
		ImageView qiang;
	}
}
