/*
 * Binds ranking rows: the position number, the nickname, the step count with a "步" suffix, and the
 * avatar loaded by FinalBitmap. Inflated rows are reused through a ViewHolder stored in the view
 * tag.
 */
package com.tallevex.ui.rankpage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevex.R;
import com.tallevex.manager.LoginManager;
import com.tallevex.ui.MyBaseAdapter;

import net.tsz.afinal.FinalBitmap;

public class RankAdapter extends MyBaseAdapter<RankItem>{

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, null);
			
			holder = new ViewHolder();
			
			holder.order = (TextView)convertView.findViewById(R.id.num);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.count = (TextView)convertView.findViewById(R.id.count);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		RankItem item = getItem(position);
		
		// Concatenating with an empty string makes setText receive text rather than a number.
		holder.order.setText(""+item.sn);
		holder.name.setText(item.nickName);
		holder.count.setText(item.walkNum+"步");
		
		// The logged-in user's own row, matched by mobile, is drawn in red. The else branch resets
		// the color to black because a recycled row keeps the previous row's color.
		if(LoginManager.getInstance().getUserInfo().mobile.equals(item.mobile)){
			holder.order.setTextColor(parent.getResources().getColor(R.color.custom_red));
			holder.name.setTextColor(parent.getResources().getColor(R.color.custom_red));
			holder.count.setTextColor(parent.getResources().getColor(R.color.custom_red));
		}else{
			holder.order.setTextColor(parent.getResources().getColor(R.color.text_black));
			holder.name.setTextColor(parent.getResources().getColor(R.color.text_black));
			holder.count.setTextColor(parent.getResources().getColor(R.color.text_black));
		}
		
		FinalBitmap.getInstance().display(holder.image, item.icon);
		
		return convertView;
	}
	
	class ViewHolder{
		TextView order;
		ImageView image;
		TextView name;
		TextView count;
	}

}
