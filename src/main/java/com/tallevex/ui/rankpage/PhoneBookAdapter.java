/*
 * Binds PhoneBookItem rows for the phone book list, reusing inflated rows through a ViewHolder
 * kept in the view tag. The action button's text, background and enabled state follow the item's
 * status: 1 offers an invite, 2 a follow, and 3 shows followed and disables the button.
 */
package com.tallevex.ui.rankpage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.ui.MyBaseAdapter;

public class PhoneBookAdapter extends MyBaseAdapter<PhoneBookItem> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_book, null);
			holder = new ViewHolder();
			holder.txtName = (TextView)convertView.findViewById(R.id.name);
			holder.txtPhone = (TextView)convertView.findViewById(R.id.phone);
			holder.btnAdd = (TextView)convertView.findViewById(R.id.btn_add);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		PhoneBookItem item = getItem(position);
		holder.txtName.setText(item.name);
		holder.txtPhone.setText(item.mobile);
		// Each handled case sets text, background and enabled state together, because a recycled
		// row otherwise keeps what the previous item set.
		switch (item.status) {
		case 1:
			holder.btnAdd.setText("邀请");
			holder.btnAdd.setBackgroundResource(R.drawable.guanzhu_bg);
			holder.btnAdd.setEnabled(true);
			break;
		case 2:
			holder.btnAdd.setText("+关注");
			holder.btnAdd.setBackgroundResource(R.drawable.guanzhu_bg);
			holder.btnAdd.setEnabled(true);
			break;
		case 3:
			holder.btnAdd.setText("已关注");
			holder.btnAdd.setBackgroundResource(R.drawable.yiguanzhu_bg);
			holder.btnAdd.setEnabled(false);
			break;

		default:
			break;
		}
		
		return convertView;
	}

	class ViewHolder {
		public TextView txtName;
		public TextView txtPhone;
		public TextView btnAdd;
	}
}
